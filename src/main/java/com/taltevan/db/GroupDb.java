/*
 * Declares the groups table of friend-list groups, keyed by id, where a repeated id replaces its
 * row.
 */
package com.taltevan.db;

/**
 * The groups of the friend list.
 */
public class GroupDb extends DbTable {
    public GroupDb(DatabaseManager manager) {
        super(manager, "groups", "create table if not exists groups (id integer primary key, name nvarchar(256), type integer, lasttime integer);",
                "replace into groups values (?,?,?,?)", 1, GroupDb.class.getName());
    }
}
