package com.taltevan.misc.common;

/**
 * Limits of what may be sent: pictures attached at once, and the size of a file or a video.
 */
public class CommonData {
    private static final int MAX_COUNT = 9;
    private static final long MAX_FILE_SIZE = 10L * 1024 * 1024;
    private static final long MAX_SIZE = 50L * 1024 * 1024;

    public int getMaxCount() {
        return MAX_COUNT;
    }

    public long getMaxFileSize() {
        return MAX_FILE_SIZE;
    }

    public long getMaxSize() {
        return MAX_SIZE;
    }
}
