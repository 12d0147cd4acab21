package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.processPM.LoginMessage;

/**
 * 1131: a user came online or went offline on a device; told to the screens as
 * UserInfoProtocol sub 3 does (LoginMessage 42).
 * Wire:
 *   push: i32 uid, i8 status (1 online), str deviceName
 */
public class OnlineStateProtocol extends BaseProtocol {

    public OnlineStateProtocol(CoService service) {
        super(1131, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int uid = reader.readInt();
        byte status = reader.readByte();
        String device = reader.readString();
        LoginMessage pm = LoginMessage.create(42);
        pm.setFlag6(status == 1);
        pm.setNumber8(uid);
        pm.setDeviceName(device);
        m_service.sendPMForce(pm);
    }
}
