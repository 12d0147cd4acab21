/*
 * Stores one row per recording of a user, keyed by user id and file path, and lists them back
 * newest first. addRecord stamps each row with the current time in milliseconds.
 */
package com.taltevan.db;

import android.database.Cursor;

import com.taltevan.viewData.RTVRecordItemData;

import java.util.ArrayList;

/**
 * The recordings made during calls, per user: file path, name, length and when it was made.
 */
public class CallRecordDb extends DbTable {
    public CallRecordDb(DatabaseManager manager) {
        // Because the key is (uid, path), adding the same path again for a user replaces that row.
        super(manager, "call_record", "create table if not exists call_record (uid integer, path nvarchar(512),"
                        + " name nvarchar(256), duration integer, record_time integer, primary key(uid, path));",
                "replace into call_record values (?,?,?,?,?)", 1, CallRecordDb.class.getName());
    }

    public void addRecord(int uid, String path, int duration, String name) {
        // Values go in table order, so name comes before duration here, unlike the argument order.
        insert(new Object[]{uid, path, name, duration, System.currentTimeMillis()});
    }

    /** The user's recordings, newest first. */
    public ArrayList<RTVRecordItemData> getRecords(int uid) {
        ArrayList<RTVRecordItemData> records = new ArrayList<>();
        Cursor c = rawQuery("select path, name, record_time from call_record where uid = ? order by record_time desc",
                new String[]{String.valueOf(uid)});
        // A failed query gives a null cursor, and the user then gets an empty list.
        if (c != null) {
            while (c.moveToNext()) {
                records.add(new RTVRecordItemData(c.getString(0), c.getString(1), c.getLong(2)));
            }
            c.close();
        }
        return records;
    }

    public void deleteRecord(int uid, String path) {
        execSql("delete from call_record where uid = ? and path = ?", new Object[]{uid, path});
    }
}
