package com.taltevan.protocol.error;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.processPM.SettingMessage;
import com.taltevan.protocol.BaseProtocol2;

/**
 * 2152: reports of users, groups and channels to the server. The requests are AdInfoProtocol's
 * (may it be reported?) and ViolationReportProtocol's (the report), on this command; the
 * answers go to the screens as SettingMessage 12 and 11.
 * Wire:
 *   reply sub 0: str hashKey, i8 status (0 = may be reported), str reason
 *   reply sub 1: i8 result (0 = taken), str reason
 */
public class ErrorReportProtocol extends BaseProtocol2 {
    public static final int ID = 2152;

    public ErrorReportProtocol(CoService service) {
        super(ID, service);
    }

    @Override
    protected boolean onRespond(int seq, PacketReader reader) {
        int sub = reader.readByte();
        if (sub == 0) {
            SettingMessage pm = SettingMessage.create(12);
            pm.setString("/19", reader.readString());
            pm.setInt("/21", reader.readByte());
            pm.setString("/22", reader.readString());
            m_service.sendPM(pm);
        } else if (sub == 1) {
            boolean ok = reader.readByte() == 0;
            String reason = reader.readString();
            SettingMessage pm = SettingMessage.create(11);
            pm.setString("/22", ok ? "" : reason);
            m_service.sendPM(pm);
        }
        return true;
    }
}
