package com.zallarix.video;

/**
 * Stand-in for the maker's video call SDK (no artifact of it exists; its engine is not rebuilt,
 * see video.core.VideoEngineService). Only its connection parameters are named by the code.
 */
public final class VideoCallSdk {

    private VideoCallSdk() {
    }

    /** Where the video engine connects, and as whom. */
    public static class Params {
        public String address;
        public int port;
        public String userId;
    }
}
