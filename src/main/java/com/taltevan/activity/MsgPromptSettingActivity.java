/*
 * Hosts the new-message notification settings in a MsgPromptSettingView, with no head menu items.
 * Pauses are forwarded to the view. Home marks the activity for release, opens the settings screen
 * and runs the back action.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.MsgPromptSettingView;

import im.taltevan.R;

/**
 * 消息提示设置Activity
 */
public class MsgPromptSettingActivity extends BaseActivityWithToolBar {

    private MsgPromptSettingView promptSettingView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActivityClass(MsgPromptSettingActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        promptSettingView = MsgPromptSettingView.newInstance(this);
        setToolbarContent(promptSettingView);
        setTitle(R.string.new_msg_notify);

    }


    @Override
    public boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    public void initHeadMenuButtons() {
    }

    @Override
    protected void onPause() {
        // The view is notified first, before the base class handles the pause.
        if (promptSettingView != null) {
            promptSettingView.onHostPause();
        }
        super.onPause();
    }

    @Override
    protected void onLayoutReady() {
    }

    @Override
    public void onHomeSelected() {
        setReleaseOnSwitchOut(true);
        ActivitySwitcher.openSetting(this);
        onBackPressed();
    }
}
