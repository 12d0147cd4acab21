package com.taltevan.chatMsg;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.IndexedMap;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.viewData.MsgViewData;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * What the normal chat manager (ChatMsgManager) and the private chat manager (SafeChatFragment)
 * share: the open chat's key, the messages picked for a multi-message action, and deleting them.
 * Each subclass answers one name of each pair below; the other name forwards to it.
 */
public abstract class BaseMsgManager {

    public String getHashKey() {
        return getChatHashKey();
    }

    public String getChatHashKey() {
        return getHashKey();
    }

    protected IndexedMap<String, MsgViewData> getSnapMap() {
        return getSelectedViewData();
    }

    protected IndexedMap<String, MsgViewData> getSelectedViewData() {
        return getSnapMap();
    }

    /** Whether action type (1 delete, 3 forward) may run on all the given messages. */
    protected boolean isActionAllowed(int type, LinkedList<MsgViewData> list) {
        return isOptionAllowed(type, list);
    }

    protected boolean isOptionAllowed(int type, LinkedList<MsgViewData> list) {
        return isActionAllowed(type, list);
    }

    /**
     * Deletes the picked messages of the open chat: sent or failed ones (state -1 or 2) by
     * fingerprint and server id (sub 46), ones still sending by fingerprint (sub 75).
     */
    public void deleteSelectedMsgs(BaseActivity activity, boolean forceLocal) {
        IndexedMap<String, MsgViewData> selected = getSnapMap();
        if (selected == null) {
            return;
        }
        ArrayList<String> fingerprints = new ArrayList<>();
        ArrayList<Integer> positions = new ArrayList<>();
        ArrayList<String> sending = new ArrayList<>();
        for (MsgViewData data : selected.values()) {
            if (forceLocal) {
                data.checkLocalFile(activity, true);
            }
            if (data.getSendState() == -1 || data.getSendState() == 2) {
                fingerprints.add(data.getMsgId());
                positions.add(data.getSeqNo());
            } else {
                sending.add(data.getMsgId());
            }
        }
        if (!sending.isEmpty()) {
            ProcessMessage pm = ProcessMessage.create(75);
            pm.setHashKey(getHashKey());
            pm.setFingerprints(sending);
            activity.registerProcessMessage(pm);
        }
        ProcessMessage pm = ProcessMessage.create(46);
        pm.setHashKey(getHashKey());
        pm.setFingerprints(fingerprints);
        pm.setMsgServiceIds(positions);
        activity.registerProcessMessage(pm);
    }
}
