/*
 * Stores the user's enterprises one row each, keyed by enterprise id, and rebuilds them onto a
 * UserCategory on read.
 */
package com.taltevan.db;

import android.database.Cursor;

import com.taltevan.objects.EnterpriseInfo;
import com.taltevan.objects.UserCategory;

/**
 * The enterprises the user belongs to, with the user's role in each.
 */
public class EnterpriseTable extends DbTable {
    public EnterpriseTable(DatabaseManager manager) {
        // enterprise_id is the primary key, so writing the same enterprise again replaces its row.
        super(manager, "user_enterprise", "create table if not exists user_enterprise (enterprise_id integer primary key, name nvarchar(256), short_name nvarchar(128), domain nvarchar(128), role integer, privilege integer, join_time integer, state integer);",
                "replace into user_enterprise values (?,?,?,?,?,?,?,?)", 1, EnterpriseTable.class.getName());
    }

    /**
     * Overloads insert(Object[]); the values follow the table's column order.
     */
    public void insert(EnterpriseInfo info) {
        insert(new Object[]{info.getEnterpriseId(), info.getName(), info.getShortName(), info.getDomain(), info.getRole(),
                info.getPrivilege(), info.getJoinTime(), info.getState()});
    }

    /** Gives the user back the stored enterprises. */
    public void read(UserCategory user) {
        // Null columns select every column, so the loop finds each one by name with
        // getColumnIndex.
        Cursor c = query("user_enterprise", null);
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            // Each row becomes a new EnterpriseInfo tied to the id of the user passed in.
            EnterpriseInfo info = new EnterpriseInfo(user.getId(), c.getInt(c.getColumnIndex("enterprise_id")));
            info.setName(c.getString(c.getColumnIndex("name")));
            info.setShortName(c.getString(c.getColumnIndex("short_name")));
            info.setDomain(c.getString(c.getColumnIndex("domain")));
            info.setRole(c.getInt(c.getColumnIndex("role")));
            info.setPrivilege(c.getInt(c.getColumnIndex("privilege")));
            info.setJoinTime(c.getInt(c.getColumnIndex("join_time")));
            info.setState(c.getInt(c.getColumnIndex("state")));
            user.addEnterprise(info);
        }
        c.close();
    }
}
