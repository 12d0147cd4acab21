package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.objects.Group;
import com.taltevan.objmgr.ObjectManager;

/**
 * 1143: a user joined or left one of the user's groups; the group's members follow.
 * Wire:
 *   push: i32 groupId, i32 uid, i8 joined (1 joined, 0 left)
 */
public class MemberProtocol extends BaseProtocol {

    public MemberProtocol(CoService service) {
        super(1143, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int gid = reader.readInt();
        int uid = reader.readInt();
        boolean joined = reader.readByte() == 1;
        ObjectManager objects = m_service.getObjectManager();
        Group group = objects.getGroup(gid);
        if (joined) {
            group.setMemberRole(0, uid);
        } else {
            group.removeMember(uid);
        }
        m_service.refreshObject(group);
        objects.getGroupInfoBackground().pushMemberCount(gid);
    }
}
