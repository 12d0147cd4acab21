package com.taltevan.db;

import android.database.Cursor;

/**
 * When each chat's messages were last cleared.
 */
public class TimeDb extends DbTable {
    public TimeDb(DatabaseManager manager) {
        super(manager, "clear_time", "create table if not exists clear_time (hash_key nvarchar(36) primary key, clear_time integer);",
                "replace into clear_time values (?,?)", 1, TimeDb.class.getName());
    }

    public void setClearTime(String hashKey, int clearTime) {
        insert(new Object[]{hashKey, clearTime});
    }

    /** 0 when the chat was never cleared. */
    public int getClearTime(String hashKey) {
        Cursor c = rawQuery("select clear_time from clear_time where hash_key = ?", new String[]{hashKey});
        int time = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                time = c.getInt(0);
            }
            c.close();
        }
        return time;
    }
}
