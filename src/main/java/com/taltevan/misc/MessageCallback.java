package com.taltevan.misc;

/**
 * Receives a message of a MessageHandler on the main thread.
 */
public interface MessageCallback {
    void handleMessage(int arg1, int arg2, Object obj);
}
