package com.taltevan.misc;

import com.taltevan.activity.ActivitySwitcher;

/**
 * Clears a chat opening that is still pending some time after it was asked for (see
 * ActivitySwitcher.clearPendingChat).
 */
public class PendingChatClearTask implements Runnable {
    private final String key;
    private final long time;

    public PendingChatClearTask(String key, long time) {
        this.key = key;
        this.time = time;
    }

    @Override
    public void run() {
        ActivitySwitcher.clearPendingChat(key, time);
    }
}
