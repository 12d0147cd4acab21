package com.taltevan.objmgr;

/**
 * The chat session open on this device: whether one is open and its chat key. Changes are made
 * with the setters and take effect together on commit(), so readers never see half of a change.
 */
public class CurrentSession {
    private boolean active = false;
    private String sessionId = "";
    private boolean pendingActive = false;
    private String pendingSessionId = "";

    public synchronized void setActive(boolean active) {
        pendingActive = active;
    }

    public synchronized void setSessionId(String sessionId) {
        pendingSessionId = sessionId == null ? "" : sessionId;
    }

    public synchronized void commit() {
        active = pendingActive;
        sessionId = pendingSessionId;
    }

    public synchronized boolean isActive() {
        return active;
    }
}
