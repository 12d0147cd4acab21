package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.processPM.GroupMemberProcess;

/**
 * 1126: one of the "who may find or add me" switches changed on another device; the screen
 * updates that row (GroupMemberProcess 9, as after AddFriendLimitProtocol 1124).
 * Wire:
 *   push: i8 addType (1..6), i8 switch (1 on, 0 off)
 */
public class FriendSettingProtocol extends BaseProtocol {

    public FriendSettingProtocol(CoService service) {
        super(1126, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        GroupMemberProcess pm = GroupMemberProcess.create(9);
        pm.setAddType(reader.readByte());
        pm.setSwitch(reader.readByte());
        m_service.sendPM(pm);
    }
}
