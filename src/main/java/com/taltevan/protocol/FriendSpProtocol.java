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
 * The friend groups themselves (SpManagePacket 2, 5, 9, 6 from the group manager):
 *   send sub 3: str name; reply: i8 result (0 = added), i32 spId, str name
 *   send sub 4: i32 spId, str name; reply: i8 result (0 = renamed), i32 spId, str name
 *   send sub 5: i32 spId; reply: i8 result (0 = deleted), i32 spId, i32 the group its friends went to
 *   send sub 6: u16 n, [i32 spId]*n; reply: i8 result (0 = ordered), u16 n, [i32 spId]*n in the new order
 */
public class FriendSpProtocol extends BaseProtocol2 {
    private int spId;
    private List<Integer> uids = new ArrayList<>();
    private String name = "";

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

    public static void addGroup(CoService service, String name) {
        of(service).name = name;
        of(service).send(3);
    }

    public static void renameGroup(CoService service, int spId, String name) {
        of(service).spId = spId;
        of(service).name = name;
        of(service).send(4);
    }

    public static void deleteGroup(CoService service, int spId) {
        of(service).spId = spId;
        of(service).send(5);
    }

    public static void orderGroups(CoService service, List<Integer> spIds) {
        of(service).uids = new ArrayList<>(spIds);
        of(service).send(6);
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
        } else if (sub == 3 || sub == 4) {
            if (sub == 4) {
                writer.writeInt(spId);
            }
            writer.writeString(name);
        } else if (sub == 5) {
            writer.writeInt(spId);
        } else if (sub == 6) {
            writer.writeShort(uids.size());
            for (int id : uids) {
                writer.writeInt(id);
            }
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
        } else if (sub == 3 || sub == 4) {
            boolean ok = reader.readByte() == 0;
            int id = reader.readInt();
            String newName = reader.readString();
            if (ok) {
                objects.getContactRecord(id).setName(newName);
            }
        } else if (sub == 5) {
            boolean ok = reader.readByte() == 0;
            int id = reader.readInt();
            ContactRecord target = objects.getContactRecord(reader.readInt());
            if (!ok) {
                return;
            }
            ContactRecord record = objects.getContactRecord(id);
            for (int i = 0; i < record.getMemberCount(); i++) {
                objects.getContact(record.getMemberId(i)).setRecordId(target.getId());
                target.add(record.getMemberId(i));
            }
            objects.removeContactRecord(id);
            objects.deleteFriendSp(id);
        } else if (sub == 6) {
            boolean ok = reader.readByte() == 0;
            List<Integer> order = new ArrayList<>();
            for (int i = reader.readUnsignedShort(); i > 0; i--) {
                order.add(reader.readInt());
            }
            if (ok) {
                objects.getSpFilter().order(order);
            }
        }
        objects.replaceFriendSp();
        objects.refreshContactOrder();
    }
}
