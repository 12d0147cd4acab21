package com.taltevan.db;

/**
 * The media files the messages of one chat refer to ("media_<type>_<id>"), with the time of the
 * last message that referred to each. release drops a reference made at or before that time.
 */
public class MediaRefTable extends DbTable {
    public MediaRefTable(DatabaseManager manager, String hashKey) {
        String table = "media_" + hashKey.replace('/', '_');
        init(manager, table, "create table if not exists " + table + " (ref nvarchar(512) primary key, time integer);",
                "replace into " + table + " values (?,?)", 1, MediaRefTable.class.getName());
    }

    public void add(String ref, int time) {
        insert(new Object[]{ref, time});
    }

    public void release(String ref, int time) {
        execSql("delete from " + tableName + " where ref = ? and time <= ?", new Object[]{ref, time});
    }
}
