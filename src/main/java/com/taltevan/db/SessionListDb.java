/*
 * Mirrors the recent conversations list, one row per (type, id) pair. write replaces the whole
 * table with the recent list manager's current entries. read turns every row back into a Version
 * and hands the full map to initRecentlyBG. delete removes a single chat by its parsed hash key.
 */
package com.taltevan.db;

import android.database.Cursor;

import com.taltevan.misc.IndexedMap;
import com.taltevan.objects.HashKeys;
import com.taltevan.objects.Version;
import com.taltevan.objmgr.ObjectManager;

/**
 * The recent conversations list, one row per chat.
 */
public class SessionListDb extends DbTable {
    public SessionListDb(DatabaseManager manager) {
        super(manager, "recently_list", "create table if not exists recently_list (type integer, id integer, lasttime integer, topping_index integer, primary key(type, id));",
                "replace into recently_list values (?,?,?,?)", 1, SessionListDb.class.getName());
    }

    public void write(ObjectManager objectManager) {
        // Clearing first means entries dropped from the in-memory list disappear from the table
        // too; the table always ends up holding exactly the list being written.
        clear();
        IndexedMap<String, Version> items = objectManager.getRecentListManager().getList();
        for (int i = 0; i < items.size(); i++) {
            Version v = items.valueAt(i);
            // the row's time: the list keeps it as the revision, and a message that came since (or
            // before the server's list, whose rows come without one) as its chat's last time
            int time = Math.max(v.getRevision(), objectManager.getChatObject(v.getKey()).getLastTime());
            // For example, a revision of 100 and a chat last time of 130 store 130. read then puts
            // the stored value back as the revision.
            insert(new Object[]{v.getType(), v.getId(), time, v.getToppingIndex()});
        }
    }

    public void read(ObjectManager objectManager) {
        IndexedMap<String, Version> items = new IndexedMap<>();
        Cursor c = query("recently_list", new String[]{"type", "id", "lasttime", "topping_index"});
        if (c == null) {
            // With a null cursor, initRecentlyBG is not called.
            return;
        }
        while (c.moveToNext()) {
            Version v = new Version(c.getInt(0), c.getInt(1));
            v.setRevision(c.getInt(2));
            v.setToppingIndex(c.getInt(3));
            items.put(v.getKey(), v);
        }
        c.close();
        objectManager.initRecentlyBG(items);
    }

    public void delete(String hashKey, boolean inTransaction) {
        // parse gives the type at index 0 and the id at index 1, the two parts of the table's
        // primary key.
        int[] key = HashKeys.parse(hashKey);
        if (inTransaction) {
            // The begin and end calls are made only when inTransaction is true; otherwise the
            // delete runs on its own.
            dbManager.beginTransaction(true);
        }
        execSql("delete from recently_list where type = ? and id = ?", new Object[]{key[0], key[1]});
        if (inTransaction) {
            dbManager.endTransaction();
        }
    }
}
