package com.taltevan.db;

/**
 * Chats pinned to the top of the list.
 */
public class PinDb extends DbTable {
    public PinDb(DatabaseManager manager) {
        super(manager, "pin", "create table if not exists pin (hash_key nvarchar(36) primary key, pin_time integer);",
                "replace into pin values (?,?)", 1, PinDb.class.getName());
    }
}
