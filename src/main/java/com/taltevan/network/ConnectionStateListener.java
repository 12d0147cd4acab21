package com.taltevan.network;

/**
 * Told by NetworkStatus when the service's process state changes.
 */
public interface ConnectionStateListener {
    void onStateChange(int oldState, int newState);
}
