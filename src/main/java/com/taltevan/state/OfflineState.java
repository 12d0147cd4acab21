package com.taltevan.state;

/**
 * No session (0) after a logged-in session's connection ended; the service logs in again when
 * the network comes back (CoService.onNetWorkStateChanged).
 */
public class OfflineState extends ProcessState {

    @Override
    public boolean handles(int state, int oldState) {
        return state == 0 && oldState >= 2;
    }
}
