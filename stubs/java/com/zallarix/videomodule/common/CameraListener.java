package com.zallarix.videomodule.common;

/**
 * Stand-in for the maker's short video module (no artifact of it exists): what the record view
 * tells its screen (see recordViewGroup.RecordVideoView).
 */
public interface CameraListener {
    /** A photo was taken and saved at imgPath. */
    void onCaptureFinished(String imgPath, boolean isUsedCameraPic, boolean isFix);

    /** A video was recorded and saved at videoPath; mode is a VideoMode value. */
    void onRecordFinished(String videoPath, int width, int height, int mode);

    /** Recording ended without a video: state 0 for sound, any other for video. */
    void onRecordClosed(int state);

    /** The user closed the camera. */
    void onQuit();
}
