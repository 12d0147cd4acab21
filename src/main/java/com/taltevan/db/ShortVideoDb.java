/*
 * Declares the short_video table of video path, duration and size, keyed by key id.
 */
package com.taltevan.db;

/**
 * Short videos recorded or received.
 */
public class ShortVideoDb extends DbTable {
    public ShortVideoDb(DatabaseManager manager) {
        super(manager, "short_video", "create table if not exists short_video (key_id integer primary key, path nvarchar(256), duration integer, size integer);",
                "replace into short_video values (?,?,?,?)", 1, ShortVideoDb.class.getName());
    }
}
