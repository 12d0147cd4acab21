package com.taltevan.chatMsg;

import com.taltevan.core.CoService;

public class SendingMsgManager {
    private final CoService coService;

    public SendingMsgManager(CoService coService) {
        this.coService = coService;
    }
}
