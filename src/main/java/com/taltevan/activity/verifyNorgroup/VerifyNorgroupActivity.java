package com.taltevan.activity.verifyNorgroup;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.VerifyNorgroupView;

import im.taltevan.R;

/**
 * The applications to join groups: "key_flag" 0 lists those to the groups the user manages, 1 the
 * user's own (the apply flag of the newest notice of the system account 8, ItemWrapper.selectedIndex).
 */
public class VerifyNorgroupActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        getMainApp().getSessionMgr().setVerifyType(2 + getIntent().getIntExtra("key_flag", 0));
        setToolbarContent(VerifyNorgroupView.create(this));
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
