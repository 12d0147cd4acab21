package com.taltevan.chatMsg;

import com.taltevan.core.CoService;

public class SendingMsgHandler {
    private final CoService coService;

    public SendingMsgHandler(CoService coService) {
        this.coService = coService;
    }
}
