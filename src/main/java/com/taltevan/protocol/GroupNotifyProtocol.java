package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.processPM.NorGroupPacket;

/**
 * 1058: a group of the user is gone: dissolved by the user (the answer to GroupEditProtocol,
 * which asks on this command) or by its owner, or the user was removed. Its chat, entry and
 * record go, and the screens are told (NorGroupPacket 2).
 * Wire:
 *   reply sub 1 (dissolve): i8 result (0 = dissolved), i32 groupId
 *   push  sub 2 (gone):     i32 groupId
 */
public class GroupNotifyProtocol extends BaseProtocol2 {
    public static final int ID = 1058;

    public GroupNotifyProtocol(CoService service) {
        super(ID, service);
    }

    @Override
    protected boolean onRespond(int seq, PacketReader reader) {
        int sub = reader.readByte();
        if (sub == 1 && reader.readByte() != 0) {
            TaltevanLog.error("0x422 dissolve refused, gid=" + reader.readInt());
            return true;
        }
        int gid = reader.readInt();
        String key = HashKeys.makeKey(1, gid);
        m_service.getChatMsgManager().removeChatMsgs(key);
        ObjectManager objects = m_service.getObjectManager();
        objects.getRecentListManager().removeItem(key, false);
        objects.removeGroup(gid);
        objects.deleteGroup(gid);
        NorGroupPacket pm = NorGroupPacket.create(2);
        pm.setGroupId(gid);
        m_service.sendPM(pm);
        return true;
    }
}
