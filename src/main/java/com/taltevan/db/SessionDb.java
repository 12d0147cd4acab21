/*
 * Keeps per-chat state keyed by chat hash key. write copies the chat object's draft, visit time
 * and max message id into one replaced row. read restores the draft and passes max_msg_id to
 * updateMaxMsgId for every stored chat.
 */
package com.taltevan.db;

import android.database.Cursor;

import com.taltevan.objects.ChatObject;
import com.taltevan.objmgr.ObjectManager;

/**
 * Per-chat state kept between runs: the draft, the last visit and the newest message id.
 */
public class SessionDb extends DbTable {
    public SessionDb(DatabaseManager manager) {
        super(manager, "chat_session", "create table if not exists chat_session (hash_key nvarchar(36) primary key, draft nvarchar(1024), visit_time integer, max_msg_id integer);",
                "replace into chat_session values (?,?,?,?)", 1, SessionDb.class.getName());
    }

    public void write(ObjectManager objectManager, String hashKey) {
        ChatObject chat = objectManager.getChatObject(hashKey);
        insert(new Object[]{hashKey, chat.getDraft(), chat.getVisitTime(), chat.getMaxMsgId()});
    }

    public void read(ObjectManager objectManager) {
        // visit_time is written by write but not selected here, so read does not restore it.
        Cursor c = query("chat_session", new String[]{"hash_key", "draft", "max_msg_id"});
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            ChatObject chat = objectManager.getChatObject(c.getString(0));
            chat.setDraft(c.getString(1));
            chat.updateMaxMsgId(c.getInt(2));
        }
        c.close();
    }
}
