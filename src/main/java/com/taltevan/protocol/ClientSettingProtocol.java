package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.AppLog;
import com.taltevan.net.CCProtocolHandler;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objmgr.ObjectConfig;
import com.taltevan.objmgr.background.NonObjDataMgr;

public class ClientSettingProtocol extends BaseProtocol2 {

    public ClientSettingProtocol(CoService service) {
        super(1852, service);
    }

    /**
     * 获取一些常用的设置
     */
    public static void requestCommonSetting(CoService service) {
        CCProtocolHandler ph = service.getProtocolHandler();
        ClientSettingProtocol csp = (ClientSettingProtocol) ph.getCCProtocol(1852);
        csp.send(2);
    }

    public static void requestEarphoneMode(CoService service) {
        CCProtocolHandler ph = service.getProtocolHandler();
        ClientSettingProtocol csp = (ClientSettingProtocol) ph.getCCProtocol(1852);
        csp.send(4);
    }

    @Override
    public boolean onSend(int option, PacketWriter pw) {
        // Neither option has a payload, so the request is sent with an empty body.
        return true;
    }

    @Override
    public void onRespond(PacketReader pr) {
        boolean back;
        boolean earphoneMode = true;
        NonObjDataMgr ndm = m_service.getBackgroundManager();
        byte subCmd = pr.readByte();
        byte result = pr.readByte();
        AppLog.trace("mirror_zh", "NSClientGetSetting:onRespond:50:result=" + result);
        switch (subCmd) {
            case 2:
                if (result == 2) {
                    // On the wire 0 means on, so a byte of 0 gives true and any other value gives
                    // false.
                    back = pr.readByte() == 0;
                    earphoneMode = pr.readByte() == 0;
                    ObjectConfig config = ndm.getObjMgr();
                    // With no config the break leaves the switch before the log line, and the
                    // values read are dropped.
                    if (config == null) {
                        break;
                    }
                    config.setImageBackup(back);
                    config.setEarphoneEnabled(earphoneMode);
                    config.save();
                } else {
                    // For a result other than 2 the rest of the payload is not read, and false is
                    // logged for both values.
                    back = false;
                    earphoneMode = false;
                }
                AppLog.info("settingInfo", "0x73c, respond, commonSetting, result=" + result + ", imageBackup="
                        + back + ", earphoneMode=" + earphoneMode);
                break;
            case 4:
                // The mode byte is stored unchanged; nothing is stored if the result isn't 2 or
                // the config is null, and this case logs nothing.
                if (result == 2) {
                    byte mode = pr.readByte();
                    ObjectConfig config = ndm.getObjMgr();
                    if (config != null) {
                        config.setEarphoneMode(mode);
                        config.save();
                    }
                }
                break;
        }
    }
}
