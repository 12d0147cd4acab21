package com.taltevan.db;

/**
 * Message content cached by message key, until it is opened or deleted.
 */
public class ChatCacheDb extends DbTable {
    public ChatCacheDb(DatabaseManager manager) {
        super(manager, "chat_cache", "create table if not exists chat_cache (key nvarchar(128) primary key, data blob, time integer);",
                "replace into chat_cache values (?,?,?)", 1, ChatCacheDb.class.getName());
    }

    public void remove(String key) {
        execSql("delete from chat_cache where key = ?", new Object[]{key});
    }
}
