/*
 * Declares the sticker table of sticker url and path, keyed by sticker name.
 */
package com.taltevan.db;

/**
 * Stickers the user has added.
 */
public class StickerDb extends DbTable {
    public StickerDb(DatabaseManager manager) {
        super(manager, "sticker", "create table if not exists sticker (name nvarchar(128) primary key, url nvarchar(256), path nvarchar(256));",
                "replace into sticker values (?,?,?)", 1, StickerDb.class.getName());
    }
}
