/*
 * Keeps one row per chat hash key with its expire time; a repeated key replaces its row.
 */
package com.taltevan.db;

/**
 * When a chat's messages expire.
 */
public class ExpireDb extends DbTable {
    public ExpireDb(DatabaseManager manager) {
        super(manager, "expire", "create table if not exists expire (hash_key nvarchar(36) primary key, expire_time integer);",
                "replace into expire values (?,?)", 1, ExpireDb.class.getName());
    }
}
