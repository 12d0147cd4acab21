/*
 * Stores the service and the ChatMsgManager2 callback given at construction. It exposes neither
 * and does nothing else.
 */
package com.taltevan.chatMsg;

import com.taltevan.core.CoService;

public class ChatMsgSession {
    private CoService service = null;
    private ChatMsgManager2 callback = null;
    public ChatMsgSession(CoService service, ChatMsgManager2 callback){
        this.service = service;
        this.callback = callback;
    }
}
