package com.taltevan.objmgr.background;

import android.os.Message;

import com.taltevan.core.CoService;
import com.taltevan.core.MessageHub;
import com.taltevan.misc.IndexedMap;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objects.ContactRecord;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.PmShieldPacket;
import com.taltevan.processPM.SpManagePacket;
import com.taltevan.objects.HashKeys;
import com.taltevan.protocol.FriendSpProtocol;
import com.taltevan.protocol.UserInfoProtocol;
import com.taltevan.protocol.FindFriendGroupProtocol;
import com.taltevan.protocol.WebVisitorShieldProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend lists (sp lists, the contact records) as the clients see them: shielded contacts
 * are left out, and contacts the server marked top are kept pending until their info arrives.
 * The lists go to the clients as command 3, sub-command 4.
 */
public class SpFilter extends BackgroundMgr {
    private final ObjectManager objectManager;
    private IndexedMap<Integer, ContactRecord> records = new IndexedMap<>();
    private final IndexedMap<Integer, ContactInfo2> pending = new IndexedMap<>();

    public SpFilter(CoService service, ObjectManager objectManager) {
        super(service);
        this.objectManager = objectManager;
    }

    public void init(IndexedMap<Integer, ContactRecord> records) {
        this.records = records;
    }

    /** The contact record idIndex was unloaded: it leaves the filter and the pending list. */
    public void onContactUnloaded(int idIndex) {
        records.remove(idIndex);
        pending.remove(idIndex);
    }

    /** A contact that is not shown in the lists. */
    public boolean isFiltered(int uid) {
        return objectManager.hasContactInfo(uid) && objectManager.getContact(uid).getShieldType() == 1;
    }

    public void setPending(int uid, boolean top) {
        if (top) {
            pending.put(uid, objectManager.getContact(uid));
        } else {
            pending.remove(uid);
        }
    }

    public IndexedMap<Integer, ContactInfo2> getMap() {
        return pending;
    }

    /** Every list with its shown members. */
    public SpManagePacket getListPM() {
        return getListPM(4);
    }

    /** The lists under subCmd: 4 pushed on changes, 12 when a client asks for them (a picker). */
    public SpManagePacket getListPM(int subCmd) {
        SpManagePacket pm = SpManagePacket.create(subCmd);
        List<ContactRecord> groups = friendGroups();
        pm.setSpCount(groups.size());
        for (int i = 0; i < groups.size(); i++) {
            ContactRecord record = groups.get(i);
            pm.setSpIdAt(i, record.getId());
            pm.setMemberName(i, record.getName());
            pm.setSpRankAt(i, i);
            pm.saveMemberIds(this, i, record);
        }
        return pm;
    }

    /** The records that are friend groups: all but the shield list. */
    private List<ContactRecord> friendGroups() {
        List<ContactRecord> groups = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            if (records.valueAt(i).getId() != ContactRecord.SHIELD_LIST) {
                groups.add(records.valueAt(i));
            }
        }
        return groups;
    }

    /** Sub-command 8: the friend group of uid (found), or else the first one, where a new friend goes. */
    private SpManagePacket getSpOf(int uid) {
        SpManagePacket pm = SpManagePacket.create(8);
        List<ContactRecord> groups = friendGroups();
        ContactRecord record = null;
        for (int i = 0; i < groups.size() && record == null; i++) {
            if (groups.get(i).contains(uid)) {
                record = groups.get(i);
            }
        }
        pm.setFoundSp(record != null);
        if (record == null && !groups.isEmpty()) {
            record = groups.get(0);
        }
        if (record != null) {
            pm.setSpHashKey(record.getKey());
            pm.setOneSpName(record.getName());
        }
        return pm;
    }

    /** The info of every contact in the lists. */
    public GroupInfoProcess getStatePM() {
        ArrayList<ContactInfo2> contacts = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            ContactRecord record = records.valueAt(i);
            for (int j = 0; j < record.getMemberCount(); j++) {
                contacts.add(objectManager.getContact(record.getMemberId(j)));
            }
        }
        GroupInfoProcess pm = GroupInfoProcess.create(3);
        pm.setOption(contacts.size());
        for (int i = 0; i < contacts.size(); i++) {
            contacts.get(i).fillProcess(pm, i);
        }
        return pm;
    }

    /** Asks the server about the listed contacts whose name is not known yet. */
    public void loadDetails() {
        ArrayList<Integer> unknown = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            ContactRecord record = records.valueAt(i);
            for (int j = 0; j < record.getMemberCount(); j++) {
                int uid = record.getMemberId(j);
                if (objectManager.getContact(uid).getName().isEmpty() && !unknown.contains(uid)) {
                    unknown.add(uid);
                }
            }
        }
        if (!unknown.isEmpty()) {
            UserInfoProtocol.queryUids(m_service, unknown);
        }
    }

    /** The friend groups take this order (the server's). */
    public void order(List<Integer> spIds) {
        for (int id : spIds) {
            records.putLast(id, records.get(id));
        }
    }

    /** Sends the clients the lists again. */
    public void refresh() {
        m_service.sendPM(getListPM());
    }

    @Override
    public void clean() {
        pending.clear();
    }

    /** Command 3 from the clients: sub-command 4 asks for the lists again (the contact list), 12 for a copy,
     * 8 for a friend's group; 7 moves friends to another group and 3 deletes a friend; the group manager's
     * 2 adds a friend group, 5 renames, 9 deletes one and 6 orders them (FriendSpProtocol). */
    @Override
    public void registerActivityMsgHandlers() {
        m_service.addMessageHandler(3, new MessageHub.MessageHandler() {
            @Override
            public void handle(Message msg) {
                SpManagePacket request = SpManagePacket.fromBundle(msg.getData());
                int sub = request.getSubCMD();
                if (sub == 4) {
                    refresh();
                } else if (sub == 12) {
                    m_service.sendPM(getListPM(12));
                } else if (sub == 8) {
                    m_service.sendPM(getSpOf(request.getFriId()));
                } else if (sub == 7) {
                    FriendSpProtocol.move(m_service, HashKeys.getId(request.getSpHashKey()), request.getBatchChangeSpFids());
                } else if (sub == 3) {
                    FriendSpProtocol.delete(m_service, request.getFriId());
                } else if (sub == 2) {
                    FriendSpProtocol.addGroup(m_service, request.getModifyOneSpName());
                } else if (sub == 5) {
                    FriendSpProtocol.renameGroup(m_service, request.getModifyOneSpId(), request.getModifyOneSpName());
                } else if (sub == 9) {
                    FriendSpProtocol.deleteGroup(m_service, request.getDelSpId());
                } else if (sub == 6) {
                    List<Integer> ids = new ArrayList<>();
                    for (int id : request.getFriendSpOrderIds()) {
                        ids.add(id);
                    }
                    FriendSpProtocol.orderGroups(m_service, ids);
                }
            }
        });
        // Command 26: 6 the user a scanned code names (answered by FindFriendGroupProtocol 0x08),
        // 7 the blacklist (shielded contacts), 8 shield or lift the shield of one
        m_service.addMessageHandler(26, new MessageHub.MessageHandler() {
            @Override
            public void handle(Message msg) {
                PmShieldPacket request = PmShieldPacket.fromBundle(msg.getData());
                if (request.getSubCMD() == 6) {
                    FindFriendGroupProtocol.sendQueryUidByDigitId(request.getValueAt(0));
                } else if (request.getSubCMD() == 8) {
                    WebVisitorShieldProtocol.sendShieldRequest(m_service, request.getFid(0), request.isFlagAt(0) ? 1 : 2);
                } else if (request.getSubCMD() == 7) {
                    List<Integer> blocked = objectManager.getBlockedIds();
                    PmShieldPacket pm = PmShieldPacket.create(7);
                    pm.setCount(blocked.size());
                    for (int i = 0; i < blocked.size(); i++) {
                        pm.setFid(i, blocked.get(i));
                    }
                    m_service.sendPM(pm);
                }
            }
        });
    }
}
