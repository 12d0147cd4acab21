package com.taltevan.chatMsg;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.IndexedMap;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.viewData.MsgViewData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * What the normal chat manager (ChatMsgManager) and the private chat manager (SafeChatFragment)
 * share: the open chat's key, the messages picked for a multi-message action, and deleting them.
 * Each subclass answers one name of each pair below; the other name forwards to it.
 */
public abstract class BaseMsgManager {
    private boolean frozen = false;
    private boolean banned = false;
    private int pendingInputMode = -1;
    private int attachedScreen = 0;
    private int enterpriseId = 0;
    private int enterpriseFreezeState = 0;
    private final LinkedList<String> audioQueue = new LinkedList<>();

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

    /** The chat is frozen (its group or channel is locked): nothing can be sent. */
    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    /** The user is banned from speaking in the chat. */
    public boolean isBanned() {
        return banned;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    public boolean isReadOnly() {
        return frozen || banned;
    }

    public boolean canSendMsg() {
        return !isReadOnly();
    }

    /** The input mode the bar takes when the chat screen shows again; -1 for none. */
    public int getPendingInputMode() {
        return pendingInputMode;
    }

    public void setPendingInputMode(int mode) {
        pendingInputMode = mode;
    }

    /** The enterprise the chat's user belongs to (0 for none) and whether it is frozen (1). */
    public void setEnterpriseInfo(int enterpriseId, int freezeState) {
        this.enterpriseId = enterpriseId;
        enterpriseFreezeState = freezeState;
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public int getEnterpriseFreezeState() {
        return enterpriseFreezeState;
    }

    /** The chat screen (by its activity's hash code) that shows this manager's chat. */
    public void attach(int screen) {
        attachedScreen = screen;
    }

    public void detach(int screen) {
        if (attachedScreen == screen) {
            attachedScreen = 0;
            audioQueue.clear();
        }
    }

    /** The voice messages (ids) waiting to be played one after another. */
    public LinkedList<String> getAudioQueue() {
        return audioQueue;
    }

    private List<MsgViewData> picked() {
        IndexedMap<String, MsgViewData> selected = getSnapMap();
        return selected == null ? new ArrayList<MsgViewData>() : new ArrayList<>(selected.values());
    }

    /** Whether action (0 quote, 1 copy, 3 forward, 6 delete) may run on the picked messages. */
    public boolean isActionEnabled(int action) {
        List<MsgViewData> list = picked();
        return !list.isEmpty() && isActionAllowed(action, new LinkedList<>(list));
    }

    /** Whether a picked message has its file on this device. */
    public boolean hasLoadedFile(BaseActivity activity) {
        for (MsgViewData data : picked()) {
            if (data.checkLocalFile(activity, false)) {
                return true;
            }
        }
        return false;
    }
}
