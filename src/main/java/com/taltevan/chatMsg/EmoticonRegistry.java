package com.taltevan.chatMsg;

import com.taltevan.chatMsg.model.MessageSegment;
import com.taltevan.core.CoService;
import com.taltevan.db.SnapchatInfoDB;

/**
 * The shared registry of message segments (burn-after-reading timing per fingerprint), kept in
 * the snapchat_info table. The selected mark tells whether the message rows being changed right
 * now keep their segments (true) or lose them (false); clearSelected ends the change.
 */
public class EmoticonRegistry {
    private static final EmoticonRegistry instance = new EmoticonRegistry();
    private static Boolean selected = null;

    public static EmoticonRegistry getInstance() {
        return instance;
    }

    public static void setSelected(boolean keep) {
        selected = keep;
    }

    public static void clearSelected() {
        selected = null;
    }

    private SnapchatInfoDB table() {
        CoService service = CoService.getInstance();
        return service == null || service.getDataManager() == null ? null : service.getDataManager().getSnapchatInfoDb();
    }

    /** The segment stored for fingerprint, or null. */
    public MessageSegment find(String fingerprint) {
        SnapchatInfoDB db = table();
        return db == null ? null : db.findByFingerPrint(fingerprint);
    }

    public void register(MessageSegment segment) {
        SnapchatInfoDB db = table();
        if (db != null && segment != null) {
            db.insert(segment);
        }
    }
}
