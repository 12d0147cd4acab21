/*
 * Keeps one unread counter per safe chat key. addCount reads the current count and writes back the
 * sum as a replaced row. clearCount deletes the row so getCount falls back to 0, and getTotal and
 * getAll read the sum and every pair.
 */
package com.taltevan.db.safe;

import com.taltevan.db.DatabaseManager;
import com.taltevan.db.DbTable;
import android.database.Cursor;

import com.taltevan.db.DatabaseManager;
import com.taltevan.db.DbTable;
import com.taltevan.misc.IndexedMap;

/**
 * The unread count of each safe chat.
 */
public class UnreadCountTable extends DbTable {
    public UnreadCountTable(DatabaseManager manager) {
        super(manager, "unread_count", "create table if not exists unread_count (hash_key nvarchar(36) primary key, count integer);",
                "replace into unread_count values (?,?)", 1, UnreadCountTable.class.getName());
    }

    public void addCount(String hashKey, int n) {
        // Example: with 3 stored and n = 2 the row becomes 5; with no row getCount gives 0, so the
        // row starts at n. A negative n lowers the count.
        insert(new Object[]{hashKey, getCount(hashKey) + n});
    }

    public void clearCount(String hashKey) {
        execSql("delete from unread_count where hash_key = ?", new Object[]{hashKey});
    }

    public int getCount(String hashKey) {
        Cursor c = rawQuery("select count from unread_count where hash_key = ?", new String[]{hashKey});
        int n = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                n = c.getInt(0);
            }
            c.close();
        }
        return n;
    }

    public int getTotal() {
        // An aggregate without group by returns one row even when the table is empty, so
        // moveToFirst succeeds here.
        Cursor c = rawQuery("select sum(count) from unread_count");
        int n = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                n = c.getInt(0);
            }
            c.close();
        }
        return n;
    }

    public IndexedMap<String, Integer> getAll() {
        IndexedMap<String, Integer> all = new IndexedMap<>();
        Cursor c = rawQuery("select hash_key, count from unread_count");
        if (c != null) {
            while (c.moveToNext()) {
                // hash_key is the primary key, so each chat appears once in the map.
                all.put(c.getString(0), c.getInt(1));
            }
            c.close();
        }
        return all;
    }
}
