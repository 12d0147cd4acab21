package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.objects.ChannelObject;
import com.taltevan.objects.Group;
import com.taltevan.objmgr.ObjectManager;

/**
 * 1888: the message setting (remind / no remind / block) of a group or channel changed on
 * another device.
 * Wire:
 *   push: i8 chatType (1 group, 8 channel), i32 id, i8 msgFlag (as GroupModInfo sub 5)
 */
public class UnremindMsgNotifyProtocol extends BaseProtocol {

    public UnremindMsgNotifyProtocol(CoService service) {
        super(1888, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int chatType = reader.readByte();
        int id = reader.readInt();
        byte msgFlag = reader.readByte();
        TaltevanLog.debug("0x760 msgFlag " + chatType + "&" + id + " = " + msgFlag);
        ObjectManager objects = m_service.getObjectManager();
        if (chatType == 1) {
            Group group = objects.getGroup(id);
            group.setMsgFlag(msgFlag);
            m_service.refreshObject(group);
        } else if (chatType == 8) {
            ChannelObject channel = objects.getChannel(id);
            channel.setMsgFlag(msgFlag);
            m_service.refreshObject(channel);
        }
    }
}
