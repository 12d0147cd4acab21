/*
 * Shows the contact blacklist in a ContactBlackListView, with the head menu turned off. Home sets
 * the exit flag and switches back to the previous activity without calling onBackPressed.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.ContactBlackListView;

import im.taltevan.R;

public class ContactBlackListActivity extends BaseActivityWithToolBar {
    private ContactBlackListView blackListView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActivityClass(ContactBlackListActivity.class);
        super.onCreate(savedInstanceState);
        setExitFlag(false);
        blackListView = ContactBlackListView.create(this);
        setToolbarContent(blackListView);

        setTitle(R.string.contact_black_list);
    }

    @Override
    public boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    public void initHeadMenuButtons() {
    }

    @Override
    protected void onLayoutReady() {
    }

    @Override
    public void onHomeSelected() {
        setExitFlag(true);
        switchToLastActivity();
    }
}
