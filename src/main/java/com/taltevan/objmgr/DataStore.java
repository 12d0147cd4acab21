package com.taltevan.objmgr;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small text values of the logged-in user's settings screens, kept in the "data_store"
 * preferences; clear() drops them at logout.
 */
public class DataStore {
    private final SharedPreferences prefs;

    public DataStore(Context context) {
        prefs = context.getSharedPreferences("data_store", Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
