package com.taltevan.misc.audio.player;

/**
 * Told when a voice message starts and stops playing.
 */
public interface AudioPlayCallback {
    void onPlayStart();

    void onPlayStop();
}
