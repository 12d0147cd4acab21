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

    /** Keeps the info fields of a file (key, name, size ...) under its key. */
    public void putFileInfo(String key, String[] info) {
        insert(new Object[]{key, android.text.TextUtils.join("\n", info).getBytes(java.nio.charset.Charset.forName("UTF-8")),
                (int) (System.currentTimeMillis() / 1000)});
    }
}
