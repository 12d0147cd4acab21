/*
 * Performs the account verification step of login under protocol 515. sendVerify stores the
 * account and callback on the handler's instance and sends only once, guarded by the static
 * requestSent flag. Every caller then blocks on WaitForReply. The reply's challenge is hashed into
 * a salt. On success the salt goes to the callback and is forwarded in login message 24. Failure
 * results are written to the session as alarm codes.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.DigestUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.CCProtocolHandler;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objmgr.CipherConfig;
import com.taltevan.operation.LoginCallback;
import com.taltevan.processPM.LoginMessage;

public class LoginVerifyProtocol extends BaseProtocol {
    /**
     * Static and shared by every caller. It stays true after a send until setRequestSent(false)
     * resets it, and both paths lock on LoginVerifyProtocol.class.
     */
    private static boolean requestSent = false;
    private LoginCallback callback = null;
    private String account = null;

    public LoginVerifyProtocol(CoService coService) {
        super(515, coService);
    }

    public static boolean sendVerify(CCProtocolHandler protocolHandler, String userId, LoginCallback loginCallback) {
        LoginVerifyProtocol verifyProtocol = (LoginVerifyProtocol) protocolHandler.getCCProtocol(515);
        synchronized (LoginVerifyProtocol.class) {
            // A second call while the flag is set neither overwrites account or callback nor sends
            // again, but it still waits for the reply below.
            if (!requestSent) {
                verifyProtocol.account = userId;
                verifyProtocol.callback = loginCallback;
                verifyProtocol.send();
                requestSent = true;
            }
        }

        return verifyProtocol.WaitForReply(40000L);
    }

    public static synchronized void setRequestSent(boolean flag) {
        requestSent = flag;
    }

    @Override
    public boolean onSend(PacketWriter packetWriter) {
        packetWriter.writeText(account);
        return true;
    }

    @Override
    public void onRespond(PacketReader packetReader) {
        byte result = packetReader.readByte();
        String challenge = packetReader.readText();
        String errorString = packetReader.readText();
        // The MD5 hex of the challenge text is computed for every result, though only result 0
        // uses it.
        String salt = DigestUtil.md5Hex(challenge);
        TaltevanLog.verbose("NsLoginVerify, onRespond, result: " + result);
        CipherConfig cipherConfig = m_service.getUserSession();
        switch (result) {
            case 0:
                if (callback != null) {
                    callback.onSuccess(salt);
                }
                LoginMessage loginMessage = LoginMessage.create(24);
                loginMessage.setVerifyCode(account);
                loginMessage.setPassword(salt);
                m_service.sendPM(loginMessage);
                break;
            // Results 1 to 3 map to alarm codes -15 to -17. Only 1 and 2 keep the server's error
            // text, and any other result leaves the session untouched.
            case 1:
                cipherConfig.alarmCode = -15;
                cipherConfig.errorString = errorString;
                break;
            case 2:
                cipherConfig.alarmCode = -16;
                cipherConfig.errorString = errorString;
                break;
            case 3:
                cipherConfig.alarmCode = -17;
                cipherConfig.errorString = "";
                break;
            default:
                break;
        }
        // Cleared after every reply, so a later sendVerify must supply them again. requestSent is
        // not reset here.
        account = null;
        callback = null;
    }
}
