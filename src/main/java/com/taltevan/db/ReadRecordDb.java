/*
 * Declares the read_record table, one row per chat hash key, message fingerprint and reader uid,
 * where a repeated triple replaces rather than duplicates.
 */
package com.taltevan.db;

/**
 * Who has read which group message.
 */
public class ReadRecordDb extends DbTable {
    public ReadRecordDb(DatabaseManager manager) {
        super(manager, "read_record", "create table if not exists read_record (hash_key nvarchar(36), fingerprint nvarchar(36), uid integer, primary key(hash_key, fingerprint, uid));",
                "replace into read_record values (?,?,?)", 1, ReadRecordDb.class.getName());
    }
}
