package com.taltevan.db;

import com.taltevan.objmgr.ObjectManager;

/**
 * Offline files being uploaded, so an upload can go on after a restart.
 */
public class UploadDb extends DbTable {
    public UploadDb(DatabaseManager manager) {
        super(manager, "offline_upload", "create table if not exists offline_upload (key_id integer primary key, hash_key nvarchar(36), path nvarchar(256), size integer, done_size integer);",
                "replace into offline_upload values (?,?,?,?,?)", 1, UploadDb.class.getName());
    }

    /** Offline uploads go on from the transfer queue, which reads this table itself. */
    public void read(ObjectManager objectManager) {
    }

    public void delete(int keyId) {
        execSql("delete from offline_upload where key_id = ?", new Object[]{keyId});
    }
}
