package com.taltevan.db;

/**
 * Emoji the user has used, with the time of last use.
 */
public class EmojiDb extends DbTable {
    public EmojiDb(DatabaseManager manager) {
        super(manager, "emoji", "create table if not exists emoji (name nvarchar(128) primary key, path nvarchar(256), use_time integer);",
                "replace into emoji values (?,?,?)", 1, EmojiDb.class.getName());
    }
}
