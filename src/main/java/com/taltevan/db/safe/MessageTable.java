package com.taltevan.db.safe;

import android.database.Cursor;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.core.CoService;
import com.taltevan.db.DatabaseManager;
import com.taltevan.db.MsgDb;
import com.taltevan.objects.HashKeys;

import java.util.List;

/**
 * The stored messages of one safe chat: the "msg_10_<id>" table of the partner's private-chat key
 * (type 10), read and written like the other chats' message tables.
 */
public class MessageTable extends MsgDb {
    public MessageTable(DatabaseManager manager, String hashKey) {
        super(manager, HashKeys.makeKey(10, HashKeys.getId(hashKey)));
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
