package com.taltevan.misc.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Build and server settings. serverType picks the login server UrlConfig uses: 1 the production
 * server, 2 to 4 the test servers, 5 the custom address customLsUrl (e.g. "http://127.0.0.1:5002/"
 * for a server on this machine). Both are kept in the "app_config" preferences, set on the config
 * screen (setting/SettingManager) and loaded by load() when the service starts and after a change.
 */
public class AppConfig {
    public static final String PREFS = "app_config";
    public static final String KEY_SERVER_TYPE = "server_type";
    public static final String KEY_CUSTOM_LS_URL = "custom_ls_url";
    public static final String KEY_TEST_MODE = "test_mode";

    public static int serverType = 1;
    public static String customLsUrl = "";
    /** The product flavour: 1 the standard app (2 to 4 are other editions of it). */
    public static int appType = 1;
    public static boolean isTestMode = false;

    public static void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        serverType = prefs.getInt(KEY_SERVER_TYPE, 1);
        customLsUrl = prefs.getString(KEY_CUSTOM_LS_URL, "");
        isTestMode = prefs.getBoolean(KEY_TEST_MODE, false);
    }
}
