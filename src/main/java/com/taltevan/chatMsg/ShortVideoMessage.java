package com.taltevan.chatMsg;

import com.taltevan.core.CoService;

/**
 * A chat message that carries a short video file.
 */
public class ShortVideoMessage extends ChatMessage {

    public ShortVideoMessage(CoService service) {
        super(service);
    }
}
