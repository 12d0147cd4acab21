package com.taltevan.db;

/**
 * Which user holds which role in which group.
 */
public class GroupRelDb extends DbTable {
    public GroupRelDb(DatabaseManager manager) {
        super(manager, "group_rel", "create table if not exists group_rel (group_id integer, user_id integer, role integer, primary key(group_id, user_id));",
                "replace into group_rel values (?,?,?)", 1, GroupRelDb.class.getName());
    }
}
