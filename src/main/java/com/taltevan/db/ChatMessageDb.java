package com.taltevan.db;

import android.database.Cursor;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.core.CoService;
import com.taltevan.objects.ChatObject;
import com.taltevan.objmgr.ObjectManager;

/**
 * The last messages of the chats, so the conversation list shows them before the message tables are read.
 */
public class ChatMessageDb extends DbTable {
    public ChatMessageDb(DatabaseManager manager) {
        super(manager, "object_message", "create table if not exists object_message (msg_id integer primary key, hash_key nvarchar(36), time integer, summary nvarchar(512));",
                "replace into object_message values (?,?,?,?)", 1, ChatMessageDb.class.getName());
    }

    public void replace(ChatMessage msg) {
        insert(new Object[]{msg.getPosition(), msg.getTargetKey(), msg.getTimestamp(),
                msg.getParsedContent().getSummaryText((CoService) dbManager.getContext())});
    }

    public void delete(int msgId) {
        execSql("delete from object_message where msg_id = ?", new Object[]{msgId});
    }

    /** Makes sure the table is there before the reads that follow. */
    public void load() {
        init();
    }

    /** Gives each chat its newest stored message text and time. */
    public void read(ObjectManager objectManager) {
        Cursor c = rawQuery("select hash_key, time, summary from object_message order by time");
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            ChatObject chat = objectManager.getChatObject(c.getString(0));
            if (chat.isOlderThan(c.getInt(1))) {
                continue;
            }
            chat.setLastTime(c.getInt(1));
            chat.setLastMessage(c.getString(2));
        }
        c.close();
    }
}
