/*
 * Writes one row per enterprise detail and, on read, copies every stored row back onto the
 * ObjectManager's detail object for that id.
 */
package com.taltevan.db;

import android.database.Cursor;

import com.taltevan.objects.EnterpriseDetail;
import com.taltevan.objmgr.ObjectManager;

/**
 * Per-enterprise details: the unread mark and when it last changed.
 */
public class EnterpriseInfoDb extends DbTable {
    public EnterpriseInfoDb(DatabaseManager manager) {
        super(manager, "enterprise_detail", "create table if not exists enterprise_detail (id integer primary key, unread integer, last_time integer);",
                "replace into enterprise_detail values (?,?,?)", 1, EnterpriseInfoDb.class.getName());
    }

    public void write(EnterpriseDetail detail) {
        insert(new Object[]{detail.getId(), detail.hasUnread() ? 1 : 0, detail.getLastTime()});
    }

    public void read(ObjectManager objectManager) {
        // The query returns null on failure, and read then changes nothing.
        Cursor c = query("enterprise_detail", new String[]{"id", "unread", "last_time"});
        if (c == null) {
            return;
        }
        // Columns are read by position, in the order the array above names them.
        while (c.moveToNext()) {
            EnterpriseDetail detail = objectManager.getEnterpriseDetail(c.getInt(0));
            // The unread mark is stored as 1 or 0.
            detail.setUnread(c.getInt(1) != 0);
            detail.setLastTime(c.getInt(2));
        }
        c.close();
    }
}
