/*
 * Stores board attributes per group and attribute id, each with its type, count, attention and
 * enabled flag. write replaces one attribute's row, and read fetches each attribute from the
 * object manager's board and sets the stored values on it.
 */
package com.taltevan.db;

import android.database.Cursor;

import com.taltevan.objects.ObjectAttribute;
import com.taltevan.objmgr.ObjectManager;

/**
 * The object board: each group member attribute with its counters.
 */
public class NoticeDb extends DbTable {
    public NoticeDb(DatabaseManager manager) {
        // The key is the (group_id, attr_id) pair, so the same attribute id under two groups gives
        // two rows.
        super(manager, "board_attr", "create table if not exists board_attr (group_id integer, attr_id integer, type integer, count integer, attention integer, enabled integer, primary key(group_id, attr_id));",
                "replace into board_attr values (?,?,?,?,?,?)", 1, NoticeDb.class.getName());
    }

    public void write(int groupId, ObjectAttribute attr) {
        insert(new Object[]{groupId, attr.getId(), attr.getType(), attr.getCount(), attr.getAttention(), attr.isEnabled() ? 1 : 0});
    }

    public void read(ObjectManager objectManager) {
        Cursor c = query("board_attr", new String[]{"group_id", "attr_id", "type", "count", "attention", "enabled"});
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            // The attribute object comes from the board by the row's group and attribute ids; the
            // stored values are then set on it.
            ObjectAttribute attr = objectManager.getObjectBoardBG().getGroupAttribute(c.getInt(0), c.getInt(1));
            attr.setType(c.getInt(2));
            attr.setCount(c.getInt(3));
            attr.setAttention(c.getInt(4));
            attr.setEnabled(c.getInt(5) != 0);
            // save is called on every restored attribute, after all four fields are set.
            attr.save();
        }
        c.close();
    }
}
