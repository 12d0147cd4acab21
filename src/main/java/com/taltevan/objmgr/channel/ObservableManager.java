package com.taltevan.objmgr.channel;

import com.taltevan.widget.listener.DeviceListListener;

import java.util.HashMap;

/**
 * Base of the UI-side managers: a keyed observer hub. A view adds one listener under a key (a
 * second add under the same key replaces the first) and removes it by that key. The manager
 * updates its data from the service's messages and then notifies a key:
 * notifyObservers(key[, state]) calls the listener's boolean callback (true when no state is
 * given), notifyItemChanged(key, ...) its (int, int, String) callback for one item.
 * reset() is where subclasses drop their data (listeners stay); release() drops the listeners.
 */
public class ObservableManager {
    private final HashMap<String, DeviceListListener> listeners = new HashMap<String, DeviceListListener>();

    public void addListener(String key, DeviceListListener listener) {
        synchronized (listeners) {
            listeners.put(key, listener);
        }
    }

    public void removeListener(String key) {
        synchronized (listeners) {
            listeners.remove(key);
        }
    }

    private DeviceListListener listenerOf(String key) {
        synchronized (listeners) {
            return listeners.get(key);
        }
    }

    public void notifyObservers(String key) {
        notifyObservers(key, true);
    }

    public void notifyObservers(String key, boolean state) {
        DeviceListListener listener = listenerOf(key);
        if (listener != null) {
            listener.onChanged(state);
        }
    }

    public void notifyItemChanged(String key, int first, int second, String itemKey) {
        DeviceListListener listener = listenerOf(key);
        if (listener != null) {
            listener.onItemChanged(first, second, itemKey);
        }
    }

    public void notifyItemChanged(String key, String itemKey) {
        notifyItemChanged(key, 0, 0, itemKey);
    }

    public void notifyItemChanged(String key, int index) {
        notifyItemChanged(key, 0, index, null);
    }

    public void notifyItemChanged(String key, int first, int second) {
        notifyItemChanged(key, first, second, null);
    }

    public void reset() {
    }

    public void release() {
        synchronized (listeners) {
            listeners.clear();
        }
    }
}
