package com.taltevan.offline;

import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.prefs.OfflineDataPrefs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Data kept for one offline key (NonObjDataMgr keeps one per key): the changes asked of the
 * server and not yet confirmed, one flag per hash key, stored as "key=0|1" lines in the
 * account's OfflineDataPrefs under the manager's key (e.g. "1/", the pinned recent items).
 */
public class OfflineDataMgr {
    private final CoService service;
    private final String key;

    private OfflineDataMgr(CoService service, String key) {
        this.service = service;
        this.key = key;
    }

    /** Null for an empty key. */
    public static OfflineDataMgr create(CoService service, String key) {
        return TextUtils.isEmpty(key) ? null : new OfflineDataMgr(service, key);
    }

    public String getKey() {
        return key;
    }

    private LinkedHashMap<String, Boolean> items;

    private LinkedHashMap<String, Boolean> items() {
        if (items == null) {
            items = new LinkedHashMap<String, Boolean>();
            String data = OfflineDataPrefs.getInstance(service).getData(key);
            if (!TextUtils.isEmpty(data)) {
                for (String line : data.split("\n")) {
                    int at = line.lastIndexOf('=');
                    if (at > 0) {
                        items.put(line.substring(0, at), "1".equals(line.substring(at + 1)));
                    }
                }
            }
        }
        return items;
    }

    private void save() {
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, Boolean> item : items().entrySet()) {
            data.append(item.getKey()).append('=').append(item.getValue() ? "1" : "0").append('\n');
        }
        OfflineDataPrefs.getInstance(service).putData(key, data.toString());
    }

    /** Records the change asked for the item (e.g. pinned or not) until the server confirms it. */
    public void removeItem(String hashKey, boolean flag) {
        items().remove(hashKey);
        items().put(hashKey, flag);
        save();
    }

    /** The server confirmed the item's change. */
    public void deleteItem(String hashKey) {
        if (items().remove(hashKey) != null) {
            save();
        }
    }

    /** The server sent the whole set: nothing is pending any more. */
    public void resetToppings() {
        items().clear();
        save();
    }
}
