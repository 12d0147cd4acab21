package com.taltevan.objects;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.ChatMsgList;
import com.taltevan.core.CoService;
import com.taltevan.db.MsgDb;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.RecentlyListPM;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An object one can chat with (friend, group, channel, web app): the conversation's state.
 * Unread messages are counted from the first unread server id; messages that mention the user
 * are kept by server id with a read mark until they are cleared.
 */
public class ChatObject extends HashKeys {
    private String iconUrl = "";
    private String signature = "";
    private String remark = "";
    private String nickname = "";
    private int lastTime = 0;
    private String lastMessage = "";
    private String firstUnreadText = "";
    private String draft = "";
    private int draftEditTime = 0;
    private int visitTime = 0;
    private int maxMsgId = 0;
    private int lastSeq = 0;
    private int unreadCount = 0;
    private int unreadOffset = 0;
    private int unreadTime = 0;
    private int firstUnreadId = -1;
    /** The unread count when last read (opened): the hint over the chat and its jump to firstUnreadId. */
    private int notReadNum = 0;
    private int typingCount = 0;
    private int sendingCount = 0;
    private boolean loaded = false;
    private boolean secureSend = false;
    private boolean flag = false;
    /** Server ids of messages that mention the user, with their read mark, oldest first. */
    private final LinkedHashMap<Integer, Boolean> atMsgIds = new LinkedHashMap<Integer, Boolean>();
    /** Safe chat peer data: the peer's device id and its current and new public key. */
    private String deviceId = "";
    private String publicKey = "";
    private String newPublicKey = "";

    public ChatObject(CoService service, int kind, int objectId) {
        super(service, kind, objectId);
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl == null ? "" : iconUrl;
    }

    /** Where the downloaded icon is kept. */
    public String getIconPath() {
        return new File(new File(service.getCacheDir(), "icon"), kind + "_" + objectId).getPath();
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature == null ? "" : signature;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark == null ? "" : remark;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname == null ? "" : nickname;
    }

    public int getLastTime() {
        return lastTime;
    }

    public void setLastTime(int lastTime) {
        this.lastTime = lastTime;
    }

    /** Whether time is older than the conversation's last time (it knows of something newer). */
    public boolean isOlderThan(int time) {
        return time < lastTime;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage == null ? "" : lastMessage;
    }

    public String getFirstUnreadText() {
        return firstUnreadText;
    }

    /**
     * Takes msg as the conversation's last message when it is not older than the current one,
     * or always with force. Returns whether it was taken.
     */
    public boolean applyLastMessage(ChatMessage msg, boolean force) {
        if (msg == null || (!force && msg.getTimestamp() < lastTime)) {
            return false;
        }
        lastTime = msg.getTimestamp();
        setLastMessage(msg.getParsedContent().getSummaryText(service));
        if (unreadCount == 0) {
            firstUnreadText = lastMessage;
        }
        return true;
    }

    /** Reloads the last message from the conversation's stored messages. */
    public void refreshLastMessage() {
        MsgDb table = service.getDataManager().getChannelTable(getKey());
        ChatMsgList list = new ChatMsgList();
        if (table != null) {
            table.loadLatest(service, list, 1);
        }
        ChatMessage newest = list.getNewest();
        if (newest != null) {
            applyLastMessage(newest, true);
        } else {
            setLastMessage("");
        }
    }

    /** Records msg when it mentions the user (force: even when it is the user's own). */
    public boolean applyAtMessage(ChatMessage msg, boolean force) {
        if (msg == null || !msg.isMentioned() || (msg.isSelf() && !force)) {
            return false;
        }
        setLastAtServerId(msg.getPosition());
        return true;
    }

    public void setLastAtServerId(int serverId) {
        if (!atMsgIds.containsKey(serverId)) {
            atMsgIds.put(serverId, Boolean.FALSE);
        }
    }

    /** The oldest unread mention, or -1. */
    public int getFirstAtMsgId() {
        for (Map.Entry<Integer, Boolean> e : atMsgIds.entrySet()) {
            if (!e.getValue()) {
                return e.getKey();
            }
        }
        return -1;
    }

    public void setAtMsgRead(int serverId, boolean read) {
        if (atMsgIds.containsKey(serverId)) {
            atMsgIds.put(serverId, read);
        }
    }

    public void removeAtMsgId(int serverId, boolean notify) {
        atMsgIds.remove(serverId);
        if (notify) {
            service.refreshObject(this);
        }
    }

    /** Drops the mentions already read, and the unread hint's count: its jump was used or the chat left. */
    public void clearAtMsgIds() {
        notReadNum = 0;
        Iterator<Map.Entry<Integer, Boolean>> it = atMsgIds.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue()) {
                it.remove();
            }
        }
    }

    public boolean isAtMsgIdsEmpty() {
        return atMsgIds.isEmpty();
    }

    /** The conversation was on screen: every mention left is marked read. */
    public void syncVisibleAt() {
        for (Map.Entry<Integer, Boolean> e : atMsgIds.entrySet()) {
            e.setValue(Boolean.TRUE);
        }
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getUnreadOffset() {
        return unreadOffset;
    }

    public int getUnreadTime() {
        return unreadTime;
    }

    public void setUnread(int count, int offset) {
        unreadCount = count;
        unreadOffset = offset;
    }

    /** A new unread message arrived with this server id: the recent list shows the new count. */
    public void setLastUnreadServerId(int serverId) {
        if (unreadCount == 0) {
            firstUnreadId = serverId;
            unreadTime = lastTime;
        }
        unreadCount++;
        unreadOffset = serverId;
        service.refreshObject(this);
    }

    public int getFirstUnreadId() {
        return firstUnreadId;
    }

    public void clearUnread() {
        if (unreadCount > 0) {
            notReadNum = unreadCount;
        }
        unreadCount = 0;
        firstUnreadText = "";
    }

    public int getNotReadNum() {
        return notReadNum;
    }

    /** Marks the messages of list up to time read, and notes the visit. */
    public void markReadUpTo(ChatMsgList list, int time) {
        visitTime = time;
        for (ChatMessage msg : list.getMessages().values()) {
            if (msg.getTimestamp() <= time) {
                msg.setRead(true);
            }
        }
    }

    public int getVisitTime() {
        return visitTime;
    }

    /** Nothing of this conversation is left to notify about. */
    public void clearNotify() {
        clearUnread();
        notReadNum = 0;
        firstUnreadId = -1;
        atMsgIds.clear();
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft == null ? "" : draft;
        draftEditTime = (int) (System.currentTimeMillis() / 1000);
    }

    public int getDraftEditTime() {
        return draftEditTime;
    }

    public int getMaxMsgId() {
        return maxMsgId;
    }

    public void updateMaxMsgId(int id) {
        if (id > maxMsgId) {
            maxMsgId = id;
        }
    }

    public int getLastSeq() {
        return lastSeq;
    }

    public int getTypingCount() {
        return typingCount;
    }

    public void resetSendingState() {
        sendingCount = 0;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isSecureSend() {
        return secureSend;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /** The messages were deleted: nothing is left to show or count. */
    public void clearMessages() {
        setLastMessage("");
        clearNotify();
        maxMsgId = 0;
        lastSeq = 0;
    }

    public void reset() {
        clearMessages();
        draft = "";
        draftEditTime = 0;
        visitTime = 0;
        loaded = false;
        flag = false;
    }

    /**
     * Adds the conversation's row in the recent list: last time (6), last message (7), unread count
     * (13, the normal chat's), and the same under the private chat list's numbers (89, 90, 91: the
     * private chat's count).
     */
    @Override
    protected void writeTo(GroupInfoProcess info, int position, boolean create) {
        super.writeTo(info, position, create);
        info.setLastTime(position, lastTime);
        info.setLastMessage(position, lastMessage);
        info.setChatUnreadCount(position, service.getChatMsgManager().getUnreadCount(getKey()));
        info.setSafeChatLastTime(position, lastTime);
        info.setSafeChatLastMessage(position, lastMessage);
        info.setSafeChatUnreadCount(position, unreadCount);
        info.setNotReadNum(position, notReadNum);
    }

    /** Writes this conversation as entry index of a recent-list message. */
    public void fillPm(RecentlyListPM pm, int index) {
        pm.setObjHashKey(index, getKey());
        pm.setLastTime(index, lastTime);
        pm.setDraftPureText(index, draft);
        pm.setDraftEditTime(index, draftEditTime);
        pm.setSize(Math.max(pm.getSize(), index + 1));
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPublicKey() {
        return publicKey;
    }

    /** The peer's key number (sent at its login), from which the shared key of the key check is made. */
    public String getNewPublicKey() {
        return newPublicKey;
    }

    public void setNames(String deviceId, String publicKey, String newPublicKey) {
        this.deviceId = deviceId == null ? "" : deviceId;
        this.publicKey = publicKey == null ? "" : publicKey;
        this.newPublicKey = newPublicKey == null ? "" : newPublicKey;
    }

    public void clearNames() {
        setNames("", "", "");
    }
}
