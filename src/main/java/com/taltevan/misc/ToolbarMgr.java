package com.taltevan.misc;

import android.app.Activity;

import com.taltevan.core.MainApp;

/**
 * The main screen's toolbar: show() brings its menu up to date.
 */
public class ToolbarMgr {
    private final MainApp app;

    public ToolbarMgr(MainApp app) {
        this.app = app;
    }

    public void show(Activity activity) {
        activity.invalidateOptionsMenu();
    }
}
