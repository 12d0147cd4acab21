package com.taltevan.misc;

import com.taltevan.core.CoService;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Objects whose data changed while the service could not refresh them (during login, or after
 * a removal): their keys wait here until sync() refreshes each once.
 */
public class Reporter {
    private final LinkedHashMap<String, Boolean> keys = new LinkedHashMap<>();

    public synchronized void reportKey(String key) {
        reportKey(key, false);
    }

    /** fromCallback: the refresh answers a request of the screens. */
    public synchronized void reportKey(String key, boolean fromCallback) {
        Boolean before = keys.get(key);
        keys.put(key, fromCallback || (before != null && before));
    }

    public void sync(CoService service) {
        LinkedHashMap<String, Boolean> pending;
        synchronized (this) {
            pending = new LinkedHashMap<>(keys);
            keys.clear();
        }
        for (Map.Entry<String, Boolean> e : pending.entrySet()) {
            service.refreshObjectByNameWithFlag(e.getKey(), e.getValue());
        }
    }
}
