package com.taltevan.chatMsg;

/**
 * Which chats a "clear all chat messages" (chat PM sub 74) empties: every chat key of the form
 * "type&id".
 */
public class ChatKeyFilter {

    public static boolean matches(String key) {
        int amp = key == null ? -1 : key.indexOf('&');
        return amp > 0 && amp < key.length() - 1;
    }
}
