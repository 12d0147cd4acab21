package com.taltevan.net;

/**
 * Called when a timer started with ConnectionManager.getTimerManager().start(id, key, ms, this)
 * runs out, on the network thread.
 */
public interface TimeoutListener {
    void onTimeout(String key, long id);
}
