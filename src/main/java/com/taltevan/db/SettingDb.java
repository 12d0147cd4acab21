package com.taltevan.db;

import android.database.Cursor;

import com.taltevan.core.CoService;

/**
 * The service's switches (sound, vibration, push ...), by name.
 */
public class SettingDb extends DbTable {
    public SettingDb(DatabaseManager manager) {
        super(manager, "setting", "create table if not exists setting (key nvarchar(128) primary key, value integer);",
                "replace into setting values (?,?)", 1, SettingDb.class.getName());
    }

    public void put(String key, int value) {
        insert(new Object[]{key, value});
    }

    /** Puts the stored switches into the service's setting data. */
    public void read(CoService service) {
        Cursor c = query("setting", new String[]{"key", "value"});
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            if ("need_start_push".equals(c.getString(0))) {
                service.getSettingData().needStartPush = c.getInt(1) != 0;
            }
        }
        c.close();
    }
}
