/*
 * Shows the friend-search view and pre-fills its search text from the "search_string" extra when
 * the intent has extras. On home it returns to the previous page and then releases the view.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.FindFriendView;

import im.taltevan.R;

/**
 * 添加好友（搜索好友）
 */
public class FindFriendActivity extends BaseActivityWithToolBar {

    private FindFriendView friendView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActivityClass(FindFriendActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        friendView = FindFriendView.create(this);

        // Called after the view exists because it writes into friendView; an absent
        // "search_string" key passes null to setSearchText.
        initHeadMenu();
        setToolbarContent(friendView);

        setTitle(R.string.add_new_friend);
    }

    @Override
    public boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    public void initHeadMenuButtons() {

    }

    private void initHeadMenu() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            String filter = data.getString("search_string");
            friendView.setSearchText(filter);
        }
    }

    @Override
    public void onHomeSelected() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        onBackPressed();
        // Release comes last, after the switch and back handling, so the view is torn down only as
        // the page leaves.
        friendView.release();
    }

    @Override
    protected void onLayoutReady() {

    }
}
