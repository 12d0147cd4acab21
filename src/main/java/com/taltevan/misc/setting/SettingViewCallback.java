package com.taltevan.misc.setting;

/**
 * The screen that holds a SettingManager's rows.
 */
public interface SettingViewCallback {
    /** Puts every setting back to its default. */
    void resetSettings();
}
