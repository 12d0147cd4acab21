/*
 * Hosts the message reminder settings for one conversation. The conversation hash key and the
 * current hint flag come from the intent and go into a MsgReceiveSettingView. There is no head
 * menu. Home marks the activity for release and switches back without running the back action.
 */
package com.taltevan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.MsgReceiveSettingView;

import im.taltevan.R;

public class MsgReceiveSettingActivity extends BaseActivityWithToolBar {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActivityClass(MsgReceiveSettingActivity.class);
        super.onCreate(savedInstanceState);

        setReleaseOnSwitchOut(false);
        MsgReceiveSettingView view = MsgReceiveSettingView.newInstance(this);

        Intent intent = getIntent();
        String hashKey = intent.getStringExtra("hashkey");
        // -1 stands for a missing flag and is passed to the view unchanged.
        int msgHintFlag = intent.getIntExtra("msg_hint_flag", -1);
        view.setHashKey(hashKey);
        view.setMsgHintFlag(msgHintFlag);

        setToolbarContent(view);
        setTitle(R.string.msg_remind_settings);
    }

    @Override
    public boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    public void initHeadMenuButtons() {

    }

    @Override
    public void onHomeSelected() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    protected void onLayoutReady() {
    }
}
