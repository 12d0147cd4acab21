/*
 * Stores one row per group id with its kind, names, last time, last message, last speaker, owner
 * and role. Only name and last_chat pass through Base64Util; display_name and last_speaker_name
 * are stored as plain text. write copies a group from the object manager, delete removes one id,
 * and read restores every row into the object manager's groups.
 */
package com.taltevan.db;

import android.database.Cursor;

import com.taltevan.misc.Base64Util;
import com.taltevan.objects.Group;
import com.taltevan.objmgr.ObjectManager;

/**
 * Groups the user is in; name and last_chat are Base64-encoded.
 */
public class GroupChatDb extends DbTable {
    public GroupChatDb(DatabaseManager manager) {
        super(manager, "group_chat", "create table if not exists group_chat (id integer primary key, kind integer, name nvarchar(256), display_name nvarchar(256), lasttime integer, last_chat nvarchar(256), last_speaker_id integer, last_speaker_name nvarchar(256), owner_id integer, role integer);",
                "replace into group_chat values (?,?,?,?,?,?,?,?,?,?)", 1, GroupChatDb.class.getName());
    }

    public void write(ObjectManager objectManager, int gid) {
        Group g = objectManager.getGroup(gid);
        // Values follow the column order: kind holds getGroupType. Replace overwrites the whole
        // row for this gid.
        insert(new Object[]{gid, g.getGroupType(), Base64Util.encode(g.getName()), g.getDisplayName(), g.getLastTime(),
                Base64Util.encode(g.getLastChat()), g.getLastSpeakerId(), g.getLastSpeakerName(), g.getOwnerId(), g.getRole()});
    }

    public void delete(int gid) {
        execSql("delete from group_chat where id = ?", new Object[]{gid});
    }

    public void read(ObjectManager objectManager) {
        // A null projection selects every column, so each value below is looked up by column name
        // rather than by position.
        Cursor c = query("group_chat", null);
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            Group g = objectManager.getGroup(c.getInt(c.getColumnIndex("id")));
            g.setGroupType(c.getInt(c.getColumnIndex("kind")));
            // Decoding mirrors write: only name here and last_chat below are decoded, and the
            // other text columns go back unchanged.
            g.setName(Base64Util.decode(c.getString(c.getColumnIndex("name"))));
            g.setDisplayName(c.getString(c.getColumnIndex("display_name")));
            g.setLastTime(c.getInt(c.getColumnIndex("lasttime")));
            g.setLastChat(Base64Util.decode(c.getString(c.getColumnIndex("last_chat"))));
            g.setLastSpeakerId(c.getInt(c.getColumnIndex("last_speaker_id")));
            g.setLastSpeakerName(c.getString(c.getColumnIndex("last_speaker_name")));
            g.setOwnerId(c.getInt(c.getColumnIndex("owner_id")));
            g.setRole(c.getInt(c.getColumnIndex("role")));
        }
        c.close();
    }
}
