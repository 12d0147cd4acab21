package com.taltevan.db;

/**
 * The schema version of each table.
 */
public class VersionDb extends DbTable {
    public VersionDb(DatabaseManager manager) {
        super(manager, "table_version", "create table if not exists table_version (name nvarchar(128) primary key, version integer);",
                "replace into table_version values (?,?)", 1, VersionDb.class.getName());
    }
}
