/*
 * Shows the friend group manager view under its title, with the head menu enabled so that
 * initHeadMenuButtons can place a button.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.SpManagerView;

import im.taltevan.R;

/**
 * The friend groups manager (SpManagerView): its toolbar button adds a friend group.
 */
public class SpManagerActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        setToolbarContent(SpManagerView.create(this));
        setTitle(R.string.friend_group_manager);
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return true;
    }

    @Override
    protected void initHeadMenuButtons() {
        // The first head menu item, index 0, carries the create-new-group label; this class
        // handles no click on it itself.
        getHeadMenu().setItem(0, getString(R.string.create_new_group));
    }
}
