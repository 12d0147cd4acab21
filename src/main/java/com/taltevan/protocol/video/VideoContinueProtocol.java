package com.taltevan.protocol.video;

import com.taltevan.core.CoService;
import com.taltevan.protocol.error.ProtocolErrorHandler;

/**
 * Request on the video-room command (ProtocolErrorHandler, 2150): go on with the video call after an interruption.
 * Wire:
 *   send sub 2: i32 roomId
 */
public class VideoContinueProtocol {

    public static void send(int roomId) {
        ProtocolErrorHandler.sendRequest(CoService.getInstance(), 2, roomId);
    }
}
