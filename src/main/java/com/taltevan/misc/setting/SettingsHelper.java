package com.taltevan.misc.setting;

import android.content.Context;

import com.taltevan.misc.config.AppConfig;

/**
 * Loads the config settings when the service starts.
 */
public class SettingsHelper {
    public static void init(Context context) {
        AppConfig.load(context);
    }
}
