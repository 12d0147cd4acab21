package com.taltevan.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which feature guides each user has already seen, in the "guide_bubble" preferences under
 * "<uid>_<key>".
 */
public class PrefsHelper {
    private static PrefsHelper instance;
    private final SharedPreferences prefs;

    private PrefsHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("guide_bubble", Context.MODE_PRIVATE);
    }

    public static synchronized PrefsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsHelper(context);
        }
        return instance;
    }

    /** True until the user has seen the guide. */
    public boolean needShowGuide(String key, int uid) {
        return !prefs.getBoolean(uid + "_" + key, false);
    }

    public void markGuideShown(String key, int uid) {
        prefs.edit().putBoolean(uid + "_" + key, true).apply();
    }
}
