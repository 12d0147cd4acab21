package com.taltevan.misc.audio.play;

/**
 * Told when a voice message starts and stops playing.
 */
public interface PlayStateListener {
    void onStart();

    void onStop();
}
