/*
 * Shows the group message-notification setting view in a toolbar page and exposes it through
 * getMsgSettingView. The page stays alive while switched out until home marks it releasable,
 * switches back and runs back handling.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.GroupsMsgSettingView;

import im.taltevan.R;

/**
 * 群消息设置界面
 */
public class GroupsMsgSettingActivity extends BaseActivityWithToolBar {

    private GroupsMsgSettingView msgSettingView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setActivityClass(GroupsMsgSettingActivity.class);

        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        msgSettingView = GroupsMsgSettingView.create(this);

        setToolbarContent(msgSettingView);

        setTitle(R.string.msg_hint_setting);
    }

    @Override
    public boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    public void initHeadMenuButtons() {

    }

    /**
     * Returns the view created in onCreate; null before onCreate has run.
     */
    public GroupsMsgSettingView getMsgSettingView() {
        return msgSettingView;
    }

    @Override
    protected void onLayoutReady() {

    }

    @Override
    public void onHomeSelected() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        onBackPressed();
    }

    @Override
    protected void basePause() {

        // Only calls through, so the base pause handling still runs for this page.
        super.basePause();
    }
}
