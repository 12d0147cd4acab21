package com.taltevan.protocol.video;

import com.taltevan.core.CoService;
import com.taltevan.protocol.error.ProtocolErrorHandler;

/**
 * Request on the video-room command (ProtocolErrorHandler, 2150): invite a user to a video call (a room is made).
 * Wire:
 *   send sub 1: i32 peerUid
 */
public class VideoInviteProtocol {

    public static void send(CoService service, int peerUid) {
        ProtocolErrorHandler.sendRequest(service, 1, peerUid);
    }
}
