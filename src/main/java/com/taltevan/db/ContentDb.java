/*
 * Keeps each opened web attachment's name, size and local path under its key.
 */
package com.taltevan.db;

import com.taltevan.objects.other.WebAttachment;

/**
 * Web attachments the user has opened, by key.
 */
public class ContentDb extends DbTable {
    public ContentDb(DatabaseManager manager) {
        super(manager, "content", "create table if not exists content (key nvarchar(128) primary key, name nvarchar(256), size integer, path nvarchar(256));",
                "replace into content values (?,?,?,?)", 1, ContentDb.class.getName());
    }

    public void saveAttachment(WebAttachment attachment) {
        // Because key is the primary key, saving an attachment with the same key again replaces
        // its row.
        insert(new Object[]{attachment.getKey(), attachment.getFileName(), attachment.getFileSize(), attachment.getFilePath()});
    }
}
