package com.taltevan.db;

import android.database.Cursor;

/**
 * The name and size text of web files by file key, so a file message can show them without
 * asking the server again.
 */
public class FileInfoCache extends DbTable {
    public FileInfoCache(DatabaseManager manager) {
        super(manager, "file_info_cache", "create table if not exists file_info_cache (file_key nvarchar(256) primary key, name nvarchar(256), size nvarchar(64));",
                "replace into file_info_cache values (?,?,?)", 1, FileInfoCache.class.getName());
    }

    public void put(String fileKey, String name, String size) {
        insert(new Object[]{fileKey, name, size});
    }

    /** {key, name, size text}, or null when the file is not known. */
    public String[] getFileInfo(String fileKey) {
        Cursor c = rawQuery("select file_key, name, size from file_info_cache where file_key = ?", new String[]{fileKey});
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1), c.getString(2)} : null;
        } finally {
            c.close();
        }
    }
}
