package com.taltevan.misc;

/**
 * Chat types on the wire: friend (0), group (1) and channel (8) chats travel under their own
 * numbers; other types have none (-1).
 */
public class ChatTypeMapper {

    public static int toServerType(int chatType) {
        return chatType == 0 || chatType == 1 || chatType == 8 ? chatType : -1;
    }

    public static int fromServerType(byte serverType) {
        return toServerType(serverType);
    }
}
