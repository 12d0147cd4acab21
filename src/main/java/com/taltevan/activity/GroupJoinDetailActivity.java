/*
 * Shows the join-request page for a group or channel, filling the view with id, name, type,
 * verification type and head image URL from the intent. The title follows the type: 8 gives the
 * channel title, any other value the group title.
 */
package com.taltevan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.GroupJoinDetailView;

import im.taltevan.R;

/**
 * 群，频道申请加入界面
 */
public class GroupJoinDetailActivity extends BaseActivityWithToolBar {


    private GroupJoinDetailView groupJoinDetailView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setActivityClass(GroupJoinDetailActivity.class);

        super.onCreate(savedInstanceState);
        groupJoinDetailView = GroupJoinDetailView.create(this);
        Intent data = getIntent();
        // Defaults to 1 when absent, which selects the group title; id defaults to -1 and
        // verify_type to 1.
        int group_type = data.getIntExtra("group_type", 1);

        groupJoinDetailView.setGroupInfo(
                data.getIntExtra("id", -1),
                data.getStringExtra("name"),
                group_type,
                data.getIntExtra("verify_type", 1),
                data.getStringExtra("group_head_url"));
        setToolbarContent(groupJoinDetailView);
        // 类型 8 为频道
        if (group_type == 8) {
            setTitle(R.string.channel_verified);
        } else {
            setTitle(R.string.group_verified);
        }
    }

    @Override
    protected void onLayoutReady() {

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
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }
}
