package com.taltevan.chatMsg;

import com.taltevan.core.CoService;

/**
 * The service's tracker of messages sent without a chat confirmation of their own (forwarded web
 * files, uploading images), under the name CoService gives it; see FakeSendingMsgManager.
 */
public class SendingMsgHandler extends FakeSendingMsgManager {

    public SendingMsgHandler(CoService coService) {
        super(coService);
    }
}
