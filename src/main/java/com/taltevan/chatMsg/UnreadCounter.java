package com.taltevan.chatMsg;

import com.taltevan.misc.TimeUtil;

/**
 * The unread count of one chat as the server reported it, with the server time it arrived.
 */
public class UnreadCounter {
    private int chatType = 0;
    private int targetId = 0;
    private String hashKey = "";
    private int unreadCount = 0;
    private final int timestamp = TimeUtil.getServerSeconds();

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getChatType() {
        return chatType;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    public String getHashKey() {
        return hashKey;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getTimestamp() {
        return timestamp;
    }
}
