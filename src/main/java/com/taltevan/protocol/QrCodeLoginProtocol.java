package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.QrCodeResultPM;

/**
 * Protocol 2192. It sends a scanned QR code id and passes the server's login result on to the
 * process as a QrCodeResultPM with sub-command 6; a PC or enterprise-admin login code (subs 2 to
 * 5) gets the result of the same sub.
 */
public class QrCodeLoginProtocol extends BaseProtocol2 {
    private String qrCode;

    public QrCodeLoginProtocol(CoService service) {
        super(2192, service);
    }
    private static QrCodeLoginProtocol getInstance() {
        return (QrCodeLoginProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(2192);
    }

    /**
     * The id is stored on the shared handler instance, and onSend reads it from there. A second
     * call before the packet is written replaces it.
     */
    public static void sendQrCode(String id) {
        QrCodeLoginProtocol obj = getInstance();
        obj.qrCode = id;
        obj.send(0);
    }

    /** Sub 3 checks a scanned PC login code, 2 confirms it; 5 and 4 the same for an enterprise admin's web login. */
    public static void sendQrCode(int subCmd, String id) {
        QrCodeLoginProtocol obj = getInstance();
        obj.qrCode = id;
        obj.send(subCmd);
    }

    @Override
    public boolean onSend(int subCmd, PacketWriter output) {
        switch (subCmd) {
            case 0 :
            case 2:
            case 3:
            case 4:
            case 5:
                output.writeString(qrCode);
                break;
        }
        return true;
    }

    @Override
    public boolean onRespond(int subCmd, PacketReader input) {
        byte type = input.readByte();
        TaltevanLog.info("qrcode", "NsQrCommonLogin(onRespond)sub id : " + type);
        switch (type) {
            case 0:
                respondCommonLogin(input);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                respondClientLogin(type, input);
                break;
        }
        return true;
    }

    /** i8 result (0 accepted), str qrCode, str the refusal's text; to the process as the sub's result. */
    private void respondClientLogin(int type, PacketReader input) {
        boolean success = input.readByte() == 0;
        input.readString();
        String text = input.readString();
        switch (type) {
            case 2:
                m_service.sendPM(QrCodeResultPM.createSecondTypeResult(success, text));
                break;
            case 3:
                m_service.sendPM(QrCodeResultPM.createThirdTypeResult(success, text));
                break;
            case 4:
                m_service.sendPM(QrCodeResultPM.createFourthTypeResult(success, text));
                break;
            default:
                m_service.sendPM(QrCodeResultPM.createFifthTypeResult(success, text));
                break;
        }
    }

    private void respondCommonLogin(PacketReader input) {
        // The read order must match the reply: result byte, QR code, session id.
        byte result=input.readByte();
        String qrCode= input.readString();
        String sessionId = input.readString();
        TaltevanLog.info("qrcode", "NsQrCommonLogin,respondContosoCommonPlatformLogin, "+ result);
        QrCodeResultPM qrCodeResultPM = QrCodeResultPM.createWithSubCmd(6);
        qrCodeResultPM.setFourth(result);
        qrCodeResultPM.setSeventh(qrCode);
        qrCodeResultPM.setFifth(sessionId);
        m_service.sendPM(qrCodeResultPM);

    }


}
