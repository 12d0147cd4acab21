/*
 * Keeps one schema version per table id in table_version: setVersion writes the row for an id, and
 * getVersion reads it back, giving 0 when no row exists.
 */
package com.taltevan.db;

/**
 * The schema version of each table.
 */
public class VersionDb extends DbTable {
    public VersionDb(DatabaseManager manager) {
        super(manager, "table_version", "create table if not exists table_version (name nvarchar(128) primary key, version integer);",
                "replace into table_version values (?,?)", 1, VersionDb.class.getName());
    }

    public void setVersion(int id, int version) {
        // The id is stored as text in the name column, so getVersion must look it up as
        // String.valueOf(id) too; replace into overwrites an earlier version for that id.
        insert(new Object[]{String.valueOf(id), version});
    }

    /** The version stored under id, 0 when there is none. */
    public int getVersion(int id) {
        android.database.Cursor c = rawQuery("select version from table_version where name = ?", new String[]{String.valueOf(id)});
        int version = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                version = c.getInt(0);
            }
            c.close();
        }
        return version;
    }
}
