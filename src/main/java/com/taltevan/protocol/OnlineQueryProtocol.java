package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.processPM.LoginMessage;

/**
 * 1853: online states of several users (e.g. the friends after login), each told to the
 * screens as OnlineStateProtocol does (LoginMessage 42).
 * Wire:
 *   push: u16 n, [i32 uid, i8 status (1 online), str deviceName]*n
 */
public class OnlineQueryProtocol extends BaseProtocol {

    public OnlineQueryProtocol(CoService service) {
        super(1853, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int n = reader.readUnsignedShort();
        for (int i = 0; i < n; i++) {
            LoginMessage pm = LoginMessage.create(42);
            pm.setNumber8(reader.readInt());
            pm.setFlag6(reader.readByte() == 1);
            pm.setDeviceName(reader.readString());
            m_service.sendPMForce(pm);
        }
    }
}
