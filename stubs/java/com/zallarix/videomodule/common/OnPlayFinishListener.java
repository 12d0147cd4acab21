package com.zallarix.videomodule.common;

/**
 * Stand-in for the maker's short video module (no artifact of it exists): told when a video has
 * played to its end (see playViewGroup.PlayVideoView).
 */
public interface OnPlayFinishListener {
    void onFinish();
}
