package com.taltevan.objmgr;

/**
 * The chat session open on this device: whether one is open (no one reads its chat key). Changes
 * are made with the setters and take effect together on commit(), so readers never see half of a change.
 */
public class CurrentSession {
    private boolean active = false;
    private boolean pendingActive = false;

    public synchronized void setActive(boolean active) {
        pendingActive = active;
    }

    public synchronized void setSessionId(String sessionId) {
    }

    public synchronized void commit() {
        active = pendingActive;
    }

    public synchronized boolean isActive() {
        return active;
    }
}
