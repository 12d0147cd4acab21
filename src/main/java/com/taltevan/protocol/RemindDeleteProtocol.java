package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objmgr.background.RemindManager;
import com.taltevan.objmgr.ObjectManager;

import java.util.List;

/**
 * 1667: deletes one reminder item (RemindPM 10), and asks the server to remind users (those
 * whose profile came without a name spelling, see UserInfoProtocol sub 0) to complete it.
 * Wire:
 *   send sub 0 (delete): i32 itemId
 *   send sub 1 (remind users): u16 n, [i32 uid]*n          no reply
 *   reply sub 0: i8 result (0 = deleted), i32 itemId
 */
public class RemindDeleteProtocol extends BaseProtocol2 {
    private int itemId;
    private List<Integer> uids;

    public RemindDeleteProtocol(CoService service) {
        super(1667, service);
    }

    private static RemindDeleteProtocol get(CoService service) {
        return (RemindDeleteProtocol) service.getProtocolHandler().getCCProtocol(1667);
    }

    public static void send(CoService service, int itemId) {
        RemindDeleteProtocol p = get(service);
        p.itemId = itemId;
        p.send(0);
    }

    public static void sendRemind(CoService service, List<Integer> uids) {
        RemindDeleteProtocol p = get(service);
        p.uids = uids;
        p.send(1);
    }

    @Override
    protected boolean onSend(int sub, PacketWriter writer) {
        if (sub == 0) {
            writer.writeInt(itemId);
        } else {
            writer.writeShort(uids.size());
            for (Integer uid : uids) {
                writer.writeInt(uid);
            }
        }
        return true;
    }

    @Override
    protected boolean onRespond(int seq, PacketReader reader) {
        if (reader.readByte() != 0) {
            return true;
        }
        int result = reader.readByte();
        int id = reader.readInt();
        ObjectManager objects = m_service.getObjectManager();
        RemindManager manager = objects.getRemindManager();
        if (result == 0) {
            manager.removeRemind(id);
            manager.sendAllReminds();
        } else {
            manager.sendRemindStatus(id, result);
        }
        return true;
    }
}
