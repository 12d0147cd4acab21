/*
 * Shows the local record screen. onCreate installs a CheckMyLocalRecordView under its title with
 * the head menu turned off, and keeps no reference to it. Home sets the exit flag and switches to
 * the previous activity without calling onBackPressed.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.CheckMyLocalRecordView;

import im.taltevan.R;

public class CheckMyLocalRecordActivity extends BaseActivityWithToolBar {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActivityClass(CheckMyLocalRecordActivity.class);
        super.onCreate(savedInstanceState);
        setExitFlag(false);
        setToolbarContent(CheckMyLocalRecordView.newInstance(this));
        setTitle(R.string.local_record);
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
        setExitFlag(true);
        switchToLastActivity();
    }

    @Override
    protected void onLayoutReady() {

    }
}
