package com.taltevan.network;

import java.util.ArrayList;
import java.util.List;

/**
 * UI-side copy of the service's process state (0 no session, 1 logging in, 2 loading, 3 online),
 * set from each StateMessage (PM 12) the UI receives; listeners hear every change.
 */
public class NetworkStatus {
    private int state = 0;
    private final List<ConnectionStateListener> listeners = new ArrayList<>();

    public int getStatus() {
        return state;
    }

    public void setStatus(int newState) {
        int old = state;
        state = newState;
        if (old != newState) {
            for (ConnectionStateListener listener : new ArrayList<>(listeners)) {
                listener.onStateChange(old, newState);
            }
        }
    }

    public void addStateListener(ConnectionStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeStateListener(ConnectionStateListener listener) {
        listeners.remove(listener);
    }
}
