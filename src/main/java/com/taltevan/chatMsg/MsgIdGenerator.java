package com.taltevan.chatMsg;

import com.taltevan.core.CoService;

public class MsgIdGenerator {
    private final CoService coService;

    public MsgIdGenerator(CoService coService) {
        this.coService = coService;
    }
}
