package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketWriter;
import com.taltevan.protocol.group.GroupInfoProtocol;

/**
 * Request half of GroupNotifyProtocol (1058): the owner dissolves a group. Not registered; the
 * answer reaches GroupNotifyProtocol. selectAll fetches all groups again (GroupInfoProtocol).
 * Wire:
 *   send sub 1: i32 groupId, i8 verifyFlag
 */
public class GroupEditProtocol extends BaseProtocol2 {
    private final int groupId;
    private final int verifyFlag;

    private GroupEditProtocol(CoService service, int groupId, int verifyFlag) {
        super(GroupNotifyProtocol.ID, service);
        this.groupId = groupId;
        this.verifyFlag = verifyFlag;
    }

    public static void deleteGroup(CoService service, int verifyFlag, int groupId) {
        GroupEditProtocol p = new GroupEditProtocol(service, groupId, verifyFlag);
        p.setProtocolHandler(service.getProtocolHandler());
        p.send(1);
    }

    public static void selectAll(CoService service) {
        GroupInfoProtocol.sendRequest(service.getProtocolHandler());
    }

    @Override
    protected boolean onSend(int sub, PacketWriter writer) {
        writer.writeInt(groupId);
        writer.writeByte(verifyFlag);
        return true;
    }
}
