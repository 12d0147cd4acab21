package com.taltevan.objmgr;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltevan.core.MainApp;

/**
 * The UI side's per-user history store: which user's data is open, and its stored message id
 * counter. ObjectListener is the hook of a list showing
 * stored objects: the managers holding contacts and groups call invalidateViews when they change.
 */
public class HistoryDataMgr {

    public interface ObjectListener {
        void invalidateViews();
    }

    private final MainApp app;
    private MessageCacheDB messageCacheDB;

    public HistoryDataMgr(MainApp app) {
        this.app = app;
    }

    /** Opens the store of the user with this digit id (a no-op when it is already open). */
    public void openUserDb(String digitId) {
        if (messageCacheDB == null || !messageCacheDB.userId.equals(digitId)) {
            messageCacheDB = new MessageCacheDB(app, digitId);
        }
    }

    /** The open user's store; before any login, the one of no user. */
    public MessageCacheDB getMessageCacheDB() {
        if (messageCacheDB == null) {
            openUserDb("");
        }
        return messageCacheDB;
    }

    public static class MessageCacheDB {
        private final String userId;
        private final SharedPreferences prefs;

        MessageCacheDB(Context context, String userId) {
            this.userId = userId;
            this.prefs = context.getSharedPreferences("history_" + userId, Context.MODE_PRIVATE);
        }

        public void resetMsgId(int msgId) {
            prefs.edit().putInt("msg_id", msgId).commit();
        }

    }
}
