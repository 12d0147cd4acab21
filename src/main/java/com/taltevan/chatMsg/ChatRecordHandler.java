package com.taltevan.chatMsg;

import com.taltevan.core.CoService;

public class ChatRecordHandler {
    private final CoService coService;

    public ChatRecordHandler(CoService coService) {
        this.coService = coService;
    }
}
