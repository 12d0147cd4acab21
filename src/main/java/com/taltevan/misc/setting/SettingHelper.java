package com.taltevan.misc.setting;

import android.content.Context;

import com.taltevan.misc.config.AppConfig;

/**
 * Makes the stored config settings take effect.
 */
public class SettingHelper {
    public static void apply(Context context) {
        AppConfig.load(context);
    }
}
