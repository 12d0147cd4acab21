package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.objects.Group;
import com.taltevan.objmgr.ObjectManager;

/**
 * 2194: a group was locked or unlocked (the group counterpart of NotifyLockChannelProtocol 2729).
 * Wire:
 *   push: i32 groupId, i8 locked (1 = locked)
 */
public class LockGroupNotifyProtocol extends BaseProtocol {

    public LockGroupNotifyProtocol(CoService service) {
        super(2194, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        ObjectManager objects = m_service.getObjectManager();
        Group group = objects.getGroup(reader.readInt());
        group.setLocked(reader.readByte() == 1);
        m_service.refreshObject(group);
    }
}
