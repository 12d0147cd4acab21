package com.taltevan.chatMsg;

import com.taltevan.core.CoService;

/**
 * A chat message that carries a short video file.
 */
public class ShortVideoMessage extends ChatMessage {

    private final VideoChatMsg video;

    public ShortVideoMessage(CoService service, VideoChatMsg video) {
        super(service);
        this.video = video;
    }

    /** The video file record this message carries (written to the short video file table). */
    public VideoChatMsg getVideo() {
        return video;
    }
}
