package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.objects.Group;
import com.taltevan.objmgr.ObjectManager;

/**
 * 2202: a group was muted (only its managers may speak) or unmuted.
 * Wire:
 *   push: i32 groupId, i8 muted (1 = muted)
 */
public class GroupBanNotifyProtocol extends BaseProtocol {

    public GroupBanNotifyProtocol(CoService service) {
        super(2202, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        ObjectManager objects = m_service.getObjectManager();
        Group group = objects.getGroup(reader.readInt());
        group.setMuted(reader.readByte() == 1);
        m_service.refreshObject(group);
    }
}
