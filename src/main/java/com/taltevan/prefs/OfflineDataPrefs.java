/*
 * Stores offline data strings by type in "sp_off_line_data" plus the account key of the session
 * that was active when the wrapper was first built.
 */
package com.taltevan.prefs;

import android.content.Context;

import com.taltevan.core.CoService;

public class OfflineDataPrefs extends BasePrefs {

    private static OfflineDataPrefs instance = null;

    private OfflineDataPrefs(Context context, String accountKey) {
        super(context, "sp_off_line_data" + accountKey);
    }

    public static OfflineDataPrefs getInstance(CoService coService) {
        // Once built, the wrapper keeps the first account's file for all later sessions until
        // clearInstance resets it.
        if (null == instance) {
            synchronized (OfflineDataPrefs.class) {
                if (null == instance) {
                    instance = new OfflineDataPrefs(coService, coService.getUserSession().accountKey);
                }
            }
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public void putData(String type, String value) {
        this.putString3(type, value);
    }

    public String getData(String type) {
        // Returns null when no data was stored for this type.
        return this.getString(type);
    }
}
