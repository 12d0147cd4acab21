package com.taltevan.offline;

import android.text.TextUtils;

import com.taltevan.core.CoService;

/**
 * Data kept for one offline key (NonObjDataMgr keeps one per key).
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
}
