package com.taltevan.db;

import com.taltevan.core.CoService;
import com.taltevan.misc.IndexedMap;
import com.taltevan.objmgr.ObjectManager;

/**
 * Friend requests and how they ended: 1 added, 2 failed (with the server code), 3 must be friend first.
 */
public class ContactDb extends DbTable {
    public ContactDb(DatabaseManager manager) {
        super(manager, "friend_request", "create table if not exists friend_request (uid integer primary key, state integer, code integer);",
                "replace into friend_request values (?,?,?)", 1, ContactDb.class.getName());
    }

    private final IndexedMap<Integer, int[]> pending = new IndexedMap<>();

    /** The new friend joins friend group index, and the clients get the lists again. */
    public void onFriendAdded(int uid, int index) {
        pending.put(uid, new int[]{1, index});
        ObjectManager om = CoService.getInstance().getObjectManager();
        om.getContact(uid).setRecordId(index);
        om.getContactRecord(index).add(uid);
        om.replaceFriendSp();
        om.refreshContactOrder();
    }

    public void onAddFriendFailed(int uid, int code) {
        pending.put(uid, new int[]{2, code});
    }

    public void onMustBeFriend(int uid) {
        pending.put(uid, new int[]{3, 0});
    }

    /** Writes the outcomes noted since the last save. */
    public void save() {
        for (int i = 0; i < pending.size(); i++) {
            int[] v = pending.valueAt(i);
            insert(new Object[]{pending.keyAt(i), v[0], v[1]});
        }
        pending.clear();
    }
}
