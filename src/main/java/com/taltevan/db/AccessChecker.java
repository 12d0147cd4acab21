package com.taltevan.db;

import com.taltevan.objects.ObjectAttribute;

/**
 * The object-board attributes of one company ("corp_<id>"), by item id: what the user may see of
 * each item, with its counters.
 */
public class AccessChecker extends DbTable {
    public AccessChecker(DatabaseManager manager, int corpId) {
        String table = "corp_" + corpId;
        init(manager, table, "create table if not exists " + table
                        + " (item_id integer primary key, type integer, count integer, attention integer, enabled integer);",
                "replace into " + table + " values (?,?,?,?,?)", 1, AccessChecker.class.getName());
    }

    public void putAttribute(ObjectAttribute attr) {
        insert(new Object[]{attr.getId(), attr.getType(), attr.getCount(), attr.getAttention(), attr.isEnabled() ? 1 : 0});
    }

    public void removeItem(int itemId) {
        execSql("delete from " + tableName + " where item_id = ?", new Object[]{itemId});
    }

    /** Drops every item of the company. */
    public void removeItems(int corpId) {
        clear();
    }
}
