package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.objects.Group;
import com.taltevan.objmgr.ObjectManager;

/**
 * 2203: a member of a group was banned from speaking (GroupBanProtocol 2201 asks for it); when it is the user, the group keeps it.
 * Wire:
 *   push: i32 groupId, i32 uid, i8 banned (1 = banned)
 */
public class BanNotifyProtocol extends BaseProtocol {

    public BanNotifyProtocol(CoService service) {
        super(2203, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        ObjectManager objects = m_service.getObjectManager();
        Group group = objects.getGroup(reader.readInt());
        int uid = reader.readInt();
        boolean banned = reader.readByte() == 1;
        if (uid == m_service.getUserSession().userId) {
            group.setBanned(banned);
            m_service.refreshObject(group);
        }
    }
}
