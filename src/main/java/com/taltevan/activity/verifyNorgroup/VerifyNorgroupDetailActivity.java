package com.taltevan.activity.verifyNorgroup;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.VerifyFriendDetailView;

import im.taltevan.R;

/**
 * One application to join a group of the group application list ("apply_id", its notice's message
 * id; "apply_type", its apply flag): the page of a friend application, answered while it waits.
 */
public class VerifyNorgroupDetailActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        VerifyFriendDetailView content = VerifyFriendDetailView.newInstance(this);
        content.setKeyId(getIntent().getIntExtra("apply_id", 0));
        setToolbarContent(content);
        setTitle(R.string.apply_detail);
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    protected void initHeadMenuButtons() {
    }
}
