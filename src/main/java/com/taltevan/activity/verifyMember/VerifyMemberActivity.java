package com.taltevan.activity.verifyMember;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.VerifyMemberView;

import im.taltevan.R;

/**
 * The applications waiting for an answer: "type" 0 lists applications to join the user's
 * enterprise as staff, 1 friend applications.
 */
public class VerifyMemberActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        getMainApp().getSessionMgr().setVerifyType(getIntent().getByteExtra("type", (byte) 0));
        setToolbarContent(VerifyMemberView.create(this));
        setTitle(R.string.verify_mode);
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    protected void initHeadMenuButtons() {
    }
}
