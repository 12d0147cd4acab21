package com.taltevan.db.safe;

import android.database.Cursor;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.core.CoService;
import com.taltevan.db.DatabaseManager;
import com.taltevan.db.MsgDb;

import java.util.List;

/**
 * The stored messages of one safe chat. It is the chat's "msg_<type>_<id>" table, read and
 * written like the other chats' message tables.
 */
public class MessageTable extends MsgDb {
    public MessageTable(DatabaseManager manager, String hashKey) {
        super(manager, hashKey);
    }

    public int getCount(CoService service) {
        Cursor c = rawQuery("select count(*) from " + tableName);
        int count = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
            c.close();
        }
        return count;
    }

    /** The messages with these fingerprints have been seen where they mention the user. */
    public void markPinned(List<String> fingerprints) {
        CoService service = CoService.getInstance();
        for (String fp : fingerprints) {
            ChatMessage msg = findByFingerprint(service, fp);
            if (msg != null) {
                msg.setPinned(true);
                save(msg);
            }
        }
    }
}
