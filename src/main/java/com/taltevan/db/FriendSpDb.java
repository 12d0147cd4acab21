/*
 * Stores each contact record's member ids as one comma-separated string, alongside its q number,
 * keyed by record id. write joins the record's members in index order and replaces the row. read
 * splits the string and adds each id back to the record the object manager returns.
 */
package com.taltevan.db;

import android.database.Cursor;

import com.taltevan.objects.ContactRecord;
import com.taltevan.objmgr.ObjectManager;

/**
 * Contact records (sp lists and the like): their member ids, comma separated.
 */
public class FriendSpDb extends DbTable {
    public FriendSpDb(DatabaseManager manager) {
        super(manager, "friend_sp", "create table if not exists friend_sp (id integer primary key, members nvarchar(4096), q_number integer);",
                "replace into friend_sp values (?,?,?)", 1, FriendSpDb.class.getName());
    }

    public void write(ObjectManager objectManager, int recordId) {
        ContactRecord r = objectManager.getContactRecord(recordId);
        StringBuilder ids = new StringBuilder();
        // Commas go only between ids. For example, members 4, 9 and 12 give "4,9,12", and a record
        // with no members stores an empty string.
        for (int i = 0; i < r.getMemberCount(); i++) {
            if (i > 0) {
                ids.append(',');
            }
            ids.append(r.getMemberId(i));
        }
        insert(new Object[]{recordId, ids.toString(), r.getQNumber()});
    }

    public void delete(int recordId) {
        execSql("delete from friend_sp where id = ?", new Object[]{recordId});
    }

    public void read(ObjectManager objectManager) {
        Cursor c = query("friend_sp", new String[]{"id", "members", "q_number"});
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            ContactRecord r = objectManager.getContactRecord(c.getInt(0));
            String members = c.getString(1);
            // The empty check is needed because splitting "" yields one empty element, and
            // Integer.parseInt would throw on it. Null or empty strings add no members.
            if (members != null && !members.isEmpty()) {
                for (String id : members.split(",")) {
                    // Each stored id is appended through add to the record obtained for this row.
                    r.add(Integer.parseInt(id));
                }
            }
            r.setQNumber(c.getInt(2));
        }
        c.close();
    }
}
