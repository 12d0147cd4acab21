/*
 * Stores one row per contact uid, built from the object manager's contact. The name, remark and
 * signature pass through Base64Util on the way in and out, while the icon url, digit id and other
 * fields are stored as they are. read rebuilds the contact for every row, and setUnread rewrites
 * only the unread column of an existing row.
 */
package com.taltevan.db;

import android.database.Cursor;

import com.taltevan.misc.Base64Util;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objmgr.ObjectManager;

/**
 * Friends and other known people, one row each; name, remark and signature are Base64-encoded.
 */
public class FriendDb extends DbTable {
    public FriendDb(DatabaseManager manager) {
        super(manager, "friend", "create table if not exists friend (id integer primary key, name nvarchar(256), remark nvarchar(256), signature nvarchar(256), icon_url nvarchar(256), group_id integer, digit_id nvarchar(48), lasttime integer, unread integer);",
                "replace into friend values (?,?,?,?,?,?,?,?,?)", 1, FriendDb.class.getName());
    }

    public void write(ObjectManager objectManager, int uid) {
        ContactInfo2 c = objectManager.getContact(uid);
        // Values follow the table's column order; a replace overwrites the whole row for this uid,
        // unread count included.
        insert(new Object[]{uid, Base64Util.encode(c.getName()), Base64Util.encode(c.getRemark()),
                Base64Util.encode(c.getSignature()), c.getIconUrl(), c.getGroupId(), c.getDigitId(), c.getLastTime(),
                c.getUnreadCount()});
    }

    /** Stores the chat's current unread count. */
    public void setUnread(ObjectManager objectManager, int uid) {
        // An update that matches no row changes nothing, so the uid needs a row from write first
        // for this to be kept.
        execSql("update friend set unread = ? where id = ?",
                new Object[]{objectManager.getContact(uid).getUnreadCount(), uid});
    }

    public void read(ObjectManager objectManager) {
        // A null projection selects every column, which is why each value below is looked up by
        // column name.
        Cursor c = query("friend", null);
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            ContactInfo2 info = objectManager.getContact(c.getInt(c.getColumnIndex("id")));
            info.setName(Base64Util.decode(c.getString(c.getColumnIndex("name"))));
            info.setRemark(Base64Util.decode(c.getString(c.getColumnIndex("remark"))));
            info.setSignature(Base64Util.decode(c.getString(c.getColumnIndex("signature"))));
            info.setIconUrl(c.getString(c.getColumnIndex("icon_url")));
            info.setGroupId(c.getInt(c.getColumnIndex("group_id")));
            info.setDigitId(c.getString(c.getColumnIndex("digit_id")));
            info.setLastTime(c.getInt(c.getColumnIndex("lasttime")));
            // Only the unread count is stored, so the offset always comes back as 0.
            info.setUnread(c.getInt(c.getColumnIndex("unread")), 0);
        }
        c.close();
    }
}
