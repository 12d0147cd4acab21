package com.zallarix.videomodule.common;

/**
 * Stand-in for the maker's short video module (no artifact of it exists): how a short video was
 * recorded, upright or sideways.
 */
public enum VideoMode {
    PORTRAIT(0),
    LANDSCAPE(1);

    private final int value;

    VideoMode(int value) {
        this.value = value;
    }

    /** The mode with that value; PORTRAIT for any other. */
    public static VideoMode fromInt(int value) {
        return value == LANDSCAPE.value ? LANDSCAPE : PORTRAIT;
    }
}
