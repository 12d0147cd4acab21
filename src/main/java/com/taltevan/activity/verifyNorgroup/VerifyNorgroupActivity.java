package com.taltevan.activity.verifyNorgroup;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.VerifyMemberView;

import im.taltevan.R;

/**
 * The applications to join the normal group "key_flag", in the group application list.
 */
public class VerifyNorgroupActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        getMainApp().getSessionMgr().setVerifyType(0);
        setToolbarContent(VerifyMemberView.create(this));
        setTitle(R.string.apply_norgroup);
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    protected void initHeadMenuButtons() {
    }
}
