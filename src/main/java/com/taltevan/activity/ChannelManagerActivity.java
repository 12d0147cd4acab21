/*
 * Opens channel management for one channel, identified by a hash key in the intent. The key and
 * the rest of the intent extras are copied into a ChannelManagerView, and the head menu is turned
 * off. Home leaves by opening that channel's detail screen and then going back.
 */
package com.taltevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.ChannelManagerView;

import im.taltevan.R;

public class ChannelManagerActivity extends BaseActivityWithToolBar {
    private ChannelManagerView managerView;

    private String channelHashKey;

    @Override
    public boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    public void initHeadMenuButtons() {

    }

    @Override
    protected boolean processIntent(Bundle savedInstanceState) {
        setExitFlag(false);

        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        // A missing or empty hash key makes processIntent return false, so no view is created.
        channelHashKey = intent.getStringExtra("hash_key");
        if (TextUtils.isEmpty(channelHashKey)) {
            return false;
        }

        // The channel id is set before initViewData, so the view's data setup already knows which
        // channel it serves.
        managerView = ChannelManagerView.create(this);
        managerView.setChannelIdStr(channelHashKey);
        managerView.initViewData();
        // Absent extras fall back to role 0, public type 1, related group id 0 and not banned.
        managerView.setRole(intent.getIntExtra("userRank", 0));
        managerView.setChannelName(intent.getStringExtra("channelName"));
        managerView.setChannelLink(intent.getStringExtra("head_url"));
        managerView.setChannelHeadUrl(intent.getStringExtra("channel_head"));
        managerView.setPublicType(intent.getIntExtra("channel_pub", 1));
        managerView.setGroupId(intent.getIntExtra("channel_relate_id", 0));
        managerView.setGroupName(intent.getStringExtra("channel_relate_name"));
        managerView.setOperationDisabled(intent.getBooleanExtra("is_banned", false));
        setToolbarContent(managerView);
        setTitle(R.string.channel_manage);

        return true;
    }

    @Override
    protected void onLayoutReady() {
    }

    @Override
    public void onHomeSelected() {
        // The channel detail opens for the stored key, and onBackPressed then closes this screen.
        setExitFlag(true);
        ActivitySwitcher.openChannelDetail(this, channelHashKey);
        onBackPressed();
    }
}
