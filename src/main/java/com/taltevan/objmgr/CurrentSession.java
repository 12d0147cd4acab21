package com.taltevan.objmgr;

/**
 * The chat session open on this device. Nothing reads its state, so the setters and commit() that
 * ObjectManager.clearCurrentSession calls keep nothing.
 */
public class CurrentSession {
    public synchronized void setActive(boolean active) {
    }

    public synchronized void setSessionId(String sessionId) {
    }

    public synchronized void commit() {
    }
}
