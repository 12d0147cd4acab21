/*
 * Shows a group's member list in a search toolbar page. initContent builds the view only when the
 * app has user view data, sorting by that user's id and configuring it from intent extras. Without
 * that data it returns false and attaches nothing. Home returns to the previous activity when the
 * view's role is 1. Otherwise it opens the group info page for the same hash key, then runs back
 * handling.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithSearchToolbar;
import com.taltevan.view.GroupMemberView;
import com.taltevan.viewData.UserViewData;

import im.taltevan.R;

/**
 * 群成员列表界面
 */
public class GroupMemberActivity extends BaseActivityWithSearchToolbar {

    /**
     * Starts empty and is replaced in initContent by the "hashKey" extra, which may be null;
     * onHomeSelected passes it on to the group info page.
     */
    private String hashKey = "";
    private GroupMemberView memberView = null;

    @Override
    protected boolean beforeCreate(Bundle savedInstanceState) {
        setActivityClass(GroupMemberActivity.class);
        return true;
    }

    @Override
    protected boolean initContent(Bundle savedInstanceState) {
        UserViewData viewData = getMainApp().getUserViewData();
        if (viewData != null) {
            setReleaseOnSwitchOut(false);
            memberView = GroupMemberView.create(this);
            memberView.setSortMode(viewData.getUserId());
            hashKey = getIntent().getStringExtra("hashKey");
            memberView.setFilter(hashKey);
            memberView.setChannelFlag(getIntent().getIntExtra("relate_id", 0));
            memberView.setChannelName(getIntent().getStringExtra("relate_name"));
            memberView.setApplySource(getIntent().getStringExtra("group_name"));
            memberView.markLoaded(getIntent().getBooleanExtra("transfer_host", false));
            setToolbarContent(memberView);
            return true;
        }
        return false;
    }

    @Override
    public void showSearchButton() {
        getHeadMenu().setItem(0, true, R.drawable.btn_search);
    }

    @Override
    protected void onLayoutReady() {

    }

    @Override
    public void onHomeSelected() {
        setReleaseOnSwitchOut(true);
        if (memberView != null && memberView.getRole() == 1) {
            switchToLastActivity();
        } else {
            ActivitySwitcher.openNorGroupInfo(this, hashKey);
        }
        onBackPressed();
    }


    @Override
    protected void basePause() {

    }

    @Override
    protected void baseStop() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        memberView = null;
    }
}
