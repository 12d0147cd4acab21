package com.taltevan.misc.setting;

import android.content.Context;

import com.taltevan.core.MainApp;
import com.taltevan.misc.config.AppConfig;

/**
 * Loads the config settings when the service starts. CoService calls init from its constructor,
 * before its own context is attached, so the settings are read through the application.
 */
public class SettingsHelper {
    public static void init(Context context) {
        AppConfig.load(MainApp.getInstance());
    }
}
