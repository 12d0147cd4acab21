/*
 * Builds the password page: a SettingPasswordView takes two strings from the intent extras "1/"
 * and "2/", then becomes the toolbar content under the modify-password title.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.SettingPasswordView;

import im.taltevan.R;

/**
 * Sets a new password for the account the opener names, with its verification.
 */
public class SettingPasswordActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        SettingPasswordView passwordView = SettingPasswordView.create(this);
        // getStringExtra gives null for a missing key, so a screen opened without these extras
        // hands null for that value to the view, before setToolbarContent runs.
        passwordView.setCredentials(getIntent().getStringExtra("1/"), getIntent().getStringExtra("2/"));
        setToolbarContent(passwordView);
        setTitle(R.string.modify_password);
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    protected void initHeadMenuButtons() {
    }
}
