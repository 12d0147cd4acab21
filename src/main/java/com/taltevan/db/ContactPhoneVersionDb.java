package com.taltevan.db;

import android.database.Cursor;

/**
 * The version of each company's phone contact list the client holds (ContactPhoneProtocol asks
 * for changes since it).
 */
public class ContactPhoneVersionDb extends DbTable {
    public ContactPhoneVersionDb(DatabaseManager manager) {
        super(manager, "contact_phone_version", "create table if not exists contact_phone_version (company_id integer primary key, version integer);",
                "replace into contact_phone_version values (?,?)", 1, ContactPhoneVersionDb.class.getName());
    }

    public void setVersion(int companyId, int version) {
        insert(new Object[]{companyId, version});
    }

    /** 0 when the company's list was never loaded. */
    public int getVersion(int companyId) {
        Cursor c = rawQuery("select version from contact_phone_version where company_id = ?", new String[]{String.valueOf(companyId)});
        if (c == null) {
            return 0;
        }
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }
}
