package com.taltevan.chatMsg;

/**
 * The messages a chat record screen shows, grouped by day.
 */
public class ChatInfo {
    private final ChatMsgListener msgGroups = new ChatMsgListener();

    public ChatMsgListener getMsgGroups() {
        return msgGroups;
    }
}
