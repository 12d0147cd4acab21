/*
 * Shows a new SettingView as the toolbar content under the settings title; no head menu buttons
 * are set, since isHeadMenuEnabled returns false and initHeadMenuButtons is empty.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.SettingView;

import im.taltevan.R;

/**
 * The settings list.
 */
public class SettingActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        setToolbarContent(SettingView.newInstance(this));
        setTitle(R.string.settings);
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    protected void initHeadMenuButtons() {
    }
}
