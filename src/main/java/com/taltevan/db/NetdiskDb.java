/*
 * Stores net disk files with id, pdl uid, root flag and name. write replaces by name, delete
 * removes by name, and read hands the whole stored list to the object manager's cache.
 */
package com.taltevan.db;

import android.database.Cursor;

import com.taltevan.misc.ObjectList;
import com.taltevan.objects.other.NetdiskFile;
import com.taltevan.objmgr.ObjectManager;

/**
 * Net disk files the user has, by name.
 */
public class NetdiskDb extends DbTable {
    public NetdiskDb(DatabaseManager manager) {
        // The primary key is name, not id, so saving a file under an existing name replaces that
        // row even if its id differs.
        super(manager, "netdisk_file", "create table if not exists netdisk_file (id integer, pdl_uid integer, is_pdl_root integer, name nvarchar(256) primary key);",
                "replace into netdisk_file values (?,?,?,?)", 1, NetdiskDb.class.getName());
    }

    public void write(NetdiskFile file) {
        // The root flag is stored as 1 or 0, and read turns any nonzero value back into true.
        insert(new Object[]{file.getId(), file.getPdlUid(), file.isPdlRoot() ? 1 : 0, file.getName()});
    }

    public void delete(String name) {
        execSql("delete from netdisk_file where name = ?", new Object[]{name});
    }

    public void read(ObjectManager objectManager) {
        ObjectList<NetdiskFile> files = new ObjectList<>();
        Cursor c = query("netdisk_file", new String[]{"id", "pdl_uid", "is_pdl_root", "name"});
        if (c == null) {
            // With a null cursor, cacheNetdiskFiles is not called at all, leaving the cache as it
            // was.
            return;
        }
        while (c.moveToNext()) {
            NetdiskFile f = new NetdiskFile(c.getLong(0), c.getInt(1), c.getInt(2) != 0);
            f.setName(c.getString(3));
            files.add(f);
        }
        c.close();
        objectManager.cacheNetdiskFiles(files);
    }
}
