/*
 * Keeps each chat's unread count and unread offset, keyed by chat hash key. write reads both
 * numbers from the object manager's chat object and replaces that chat's row. read walks every
 * stored row and hands the pair back to the chat object for its key.
 */
package com.taltevan.db;

import android.database.Cursor;

import com.taltevan.objects.ChatObject;
import com.taltevan.objmgr.ObjectManager;

/**
 * The unread count of each chat, as last stored.
 */
public class ExtraInfoDb extends DbTable {
    public ExtraInfoDb(DatabaseManager manager) {
        super(manager, "extra_info", "create table if not exists extra_info (hash_key nvarchar(36) primary key, unread integer, unread_offset integer);",
                "replace into extra_info values (?,?,?)", 1, ExtraInfoDb.class.getName());
    }

    public void write(ObjectManager objectManager, String hashKey) {
        ChatObject chat = objectManager.getChatObject(hashKey);
        insert(new Object[]{hashKey, chat.getUnreadCount(), chat.getUnreadOffset()});
    }

    public void read(ObjectManager objectManager) {
        Cursor c = query("extra_info", new String[]{"hash_key", "unread", "unread_offset"});
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            // Count and offset go back through one setUnread call, in the same column order that
            // write stored them.
            objectManager.getChatObject(c.getString(0)).setUnread(c.getInt(1), c.getInt(2));
        }
        c.close();
    }
}
