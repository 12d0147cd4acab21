package com.taltevan.objmgr;

import com.taltevan.core.CoService;
import com.taltevan.db.ExtDb;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The account's extra client values by key, read from the "ext" table at login (load) and written
 * back on commit: put and remove only change memory until then.
 */
public class ObjectRegistry {
    private final HashMap<String, String> values = new HashMap<String, String>();
    private final HashMap<String, String> pendingPuts = new HashMap<String, String>();
    private final HashSet<String> pendingRemoves = new HashSet<String>();

    public synchronized void load(Map<String, String> stored) {
        values.clear();
        pendingPuts.clear();
        pendingRemoves.clear();
        if (stored != null) {
            values.putAll(stored);
        }
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    public synchronized ObjectRegistry put(String key, String value) {
        values.put(key, value);
        pendingRemoves.remove(key);
        pendingPuts.put(key, value);
        return this;
    }

    public synchronized ObjectRegistry remove(String key) {
        values.remove(key);
        pendingPuts.remove(key);
        pendingRemoves.add(key);
        return this;
    }

    /** Writes the changes since the last commit to the account's database. */
    public synchronized void commit() {
        CoService service = CoService.getInstance();
        ExtDb db = service == null || service.getDataManager() == null ? null : service.getDataManager().getExtDb();
        if (db == null) {
            return;
        }
        for (String key : pendingRemoves) {
            db.remove(key);
        }
        for (Map.Entry<String, String> e : pendingPuts.entrySet()) {
            db.put(e.getKey(), e.getValue());
        }
        pendingPuts.clear();
        pendingRemoves.clear();
    }

    /** Forgets the values (logout); the table keeps them. */
    public synchronized void clear() {
        values.clear();
        pendingPuts.clear();
        pendingRemoves.clear();
    }
}
