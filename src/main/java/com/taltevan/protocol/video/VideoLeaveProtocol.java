package com.taltevan.protocol.video;

import com.taltevan.core.CoService;
import com.taltevan.protocol.error.ProtocolErrorHandler;

/**
 * Request on the video-room command (ProtocolErrorHandler, 2150): leave the room of a running video call.
 * Wire:
 *   send sub 3: i32 roomId
 */
public class VideoLeaveProtocol {

    public static void send(int roomId) {
        ProtocolErrorHandler.sendRequest(CoService.getInstance(), 3, roomId);
    }
}
