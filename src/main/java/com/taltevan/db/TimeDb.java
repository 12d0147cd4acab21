/*
 * Keeps when each chat's messages were last cleared, keyed by chat hash key.
 */
package com.taltevan.db;

/**
 * When each chat's messages were last cleared.
 */
public class TimeDb extends DbTable {
    public TimeDb(DatabaseManager manager) {
        super(manager, "clear_time", "create table if not exists clear_time (hash_key nvarchar(36) primary key, clear_time integer);",
                "replace into clear_time values (?,?)", 1, TimeDb.class.getName());
    }

    /**
     * A replace insert, so a second call for the same chat overwrites the earlier clear time.
     */
    public void setClearTime(String hashKey, int clearTime) {
        insert(new Object[]{hashKey, clearTime});
    }
}
