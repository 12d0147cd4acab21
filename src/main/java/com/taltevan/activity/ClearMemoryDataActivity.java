/*
 * Shows the clear-memory-data screen. onCreate installs a ClearMemoryDataView under its title with
 * the head menu turned off, and keeps no reference to it. Home sets the exit flag and switches
 * back to the previous activity without calling onBackPressed.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.ClearMemoryDataView;

import im.taltevan.R;

public class ClearMemoryDataActivity extends BaseActivityWithToolBar {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActivityClass(ClearMemoryDataActivity.class);
        super.onCreate(savedInstanceState);
        setExitFlag(false);
        setToolbarContent(ClearMemoryDataView.newInstance(this));
        setTitle(R.string.clear_memory_data);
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
