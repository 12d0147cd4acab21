/*
 * Declares the group_info table of per-group intro, member count and version, keyed by group id.
 */
package com.taltevan.db;

/**
 * Extra group profile data.
 */
public class GroupInfoDb extends DbTable {
    public GroupInfoDb(DatabaseManager manager) {
        super(manager, "group_info", "create table if not exists group_info (id integer primary key, intro nvarchar(512), member_count integer, version integer);",
                "replace into group_info values (?,?,?,?)", 1, GroupInfoDb.class.getName());
    }
}
