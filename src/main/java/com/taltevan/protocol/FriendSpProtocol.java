package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objects.ContactRecord;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.processPM.SpManagePacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 1109: the user's friend groups (sp, contact records of type 100): their names, moving friends
 * from one group to another (SpManagePacket 7) and deleting a friend (SpManagePacket 3). The
 * members of each group come with AddFriendNotifyProtocol (1107 sub 3).
 * Wire:
 *   push/reply sub 0: u16 n, [i32 spId, str name]*n
 *   send sub 1: i32 spId, u16 n, [i32 uid]*n; reply: i8 result (0 = moved), i32 spId, u16 n, [i32 uid]*n
 *   send sub 2: i32 uid; reply: i8 result (0 = deleted), i32 uid
 */
public class FriendSpProtocol extends BaseProtocol2 {
    private int spId;
    private List<Integer> uids = new ArrayList<>();

    public FriendSpProtocol(CoService service) {
        super(1109, service);
    }

    private static FriendSpProtocol of(CoService service) {
        return (FriendSpProtocol) service.getProtocolHandler().getCCProtocol(1109);
    }

    public static void move(CoService service, int spId, List<Integer> uids) {
        FriendSpProtocol p = of(service);
        p.spId = spId;
        p.uids = new ArrayList<>(uids);
        p.send(1);
    }

    public static void delete(CoService service, int uid) {
        FriendSpProtocol p = of(service);
        p.uids = new ArrayList<>();
        p.uids.add(uid);
        p.send(2);
    }

    @Override
    protected boolean onSend(int sub, PacketWriter writer) {
        if (sub == 1) {
            writer.writeInt(spId);
            writer.writeShort(uids.size());
            for (int uid : uids) {
                writer.writeInt(uid);
            }
        } else if (sub == 2) {
            writer.writeInt(uids.get(0));
        }
        return true;
    }

    @Override
    protected void onRespond(PacketReader reader) {
        ObjectManager objects = m_service.getObjectManager();
        int sub = reader.readByte();
        if (sub == 0) {
            int n = reader.readUnsignedShort();
            for (int i = 0; i < n; i++) {
                ContactRecord record = objects.getContactRecord(reader.readInt());
                record.setName(reader.readString());
            }
        } else if (sub == 1) {
            boolean moved = reader.readByte() == 0;
            ContactRecord target = objects.getContactRecord(reader.readInt());
            int n = reader.readUnsignedShort();
            for (int i = 0; i < n && moved; i++) {
                ContactInfo2 contact = objects.getContact(reader.readInt());
                if (contact.hasRecord()) {
                    objects.getContactRecord(contact.getRecordId()).remove(contact.getId());
                }
                contact.setRecordId(target.getId());
                target.add(contact.getId());
            }
            SpManagePacket pm = SpManagePacket.create(7);
            pm.setFriendChangeSpSuccess(moved);
            m_service.sendPM(pm);
        } else if (sub == 2) {
            boolean deleted = reader.readByte() == 0;
            ContactInfo2 contact = objects.getContact(reader.readInt());
            if (!deleted || !contact.hasRecord()) {
                return;
            }
            objects.getContactRecord(contact.getRecordId()).remove(contact.getId());
            contact.setRecordId(-1);
        }
        objects.replaceFriendSp();
        objects.refreshContactOrder();
    }
}
