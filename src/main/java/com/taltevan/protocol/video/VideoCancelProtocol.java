package com.taltevan.protocol.video;

import com.taltevan.core.CoService;
import com.taltevan.protocol.error.ProtocolErrorHandler;

/**
 * Request on the video-room command (ProtocolErrorHandler, 2150): cancel a video call not yet answered.
 * Wire:
 *   send sub 4: i32 roomId
 */
public class VideoCancelProtocol {

    public static void send(int roomId) {
        ProtocolErrorHandler.sendRequest(CoService.getInstance(), 4, roomId);
    }
}
