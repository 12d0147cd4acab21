/*
 * Puts a new SettingSecurityView in the toolbar layout and titles the page with the security grade
 * string; no intent extras are read, so every caller opens the same page.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.SettingSecurityView;

import im.taltevan.R;

/**
 * The account security grade settings.
 */
public class SettingSecurityActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        setToolbarContent(SettingSecurityView.newInstance(this));
        setTitle(R.string.setting_security_grade);
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    protected void initHeadMenuButtons() {
    }
}
