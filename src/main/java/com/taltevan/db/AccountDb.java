package com.taltevan.db;

import android.database.Cursor;

import com.taltevan.core.CoService;
import com.taltevan.objmgr.CipherConfig;

/**
 * The last login of this database's user: one row with the session's ids and login type.
 */
public class AccountDb extends DbTable {
    public AccountDb(DatabaseManager manager) {
        super(manager, "account", "create table if not exists account (id integer primary key, user_id integer, account nvarchar(128), digit_id nvarchar(48), login_type integer, personal_account integer);",
                "replace into account values (?,?,?,?,?,?)", 1, AccountDb.class.getName());
    }

    /** Restores the session's ids and login type from the stored row, when there is one. */
    public void read(CoService service) {
        Cursor c = rawQuery("select * from account where id = 1");
        if (c == null) {
            return;
        }
        if (c.moveToFirst()) {
            CipherConfig session = service.getUserSession();
            if (session.userId == -1) {
                session.setUid(c.getInt(c.getColumnIndex("user_id")));
            }
            session.account = c.getString(c.getColumnIndex("account"));
            session.digitId = c.getString(c.getColumnIndex("digit_id"));
            session.loginType = c.getInt(c.getColumnIndex("login_type"));
            session.personalAccount = c.getInt(c.getColumnIndex("personal_account"));
        }
        c.close();
    }

    public void write(CoService service) {
        CipherConfig session = service.getUserSession();
        insert(new Object[]{1, session.userId, session.account, session.digitId, session.loginType, session.personalAccount});
    }
}
