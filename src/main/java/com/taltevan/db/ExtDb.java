/*
 * Keeps string configuration values under unique keys. put goes through the base insert statement,
 * so writing an existing key replaces its value; remove deletes one key; readAll copies the whole
 * table into a new map.
 */
package com.taltevan.db;

import android.database.Cursor;

import java.util.HashMap;

/**
 * Client configuration values by key.
 */
public class ExtDb extends DbTable {
    public ExtDb(DatabaseManager manager) {
        super(manager, "ext", "create table if not exists ext (key nvarchar(128) primary key, value nvarchar(1024));",
                "replace into ext values (?,?)", 1, ExtDb.class.getName());
    }

    public void put(String key, String value) {
        insert(new Object[]{key, value});
    }

    public void remove(String key) {
        execSql("delete from ext where key = ?", new Object[]{key});
    }

    public HashMap<String, String> readAll() {
        HashMap<String, String> values = new HashMap<>();
        Cursor c = query("ext", new String[]{"key", "value"});
        // A null cursor gives an empty map rather than null, so callers can iterate the result
        // directly.
        if (c != null) {
            while (c.moveToNext()) {
                values.put(c.getString(0), c.getString(1));
            }
            c.close();
        }
        return values;
    }
}
