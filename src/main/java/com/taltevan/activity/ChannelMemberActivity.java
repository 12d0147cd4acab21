/*
 * Lists a channel's members in a search-toolbar screen, with an optional host-transfer mode.
 * processIntent needs the app's current user data, then fills a ChannelMemberView from intent
 * extras. The transfer_host flag then decides which menu buttons appear. The view's transferring
 * state decides where home leads.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithSearchToolbar;
import com.taltevan.view.ChannelMemberView;
import com.taltevan.viewData.UserViewData;

import im.taltevan.R;

public class ChannelMemberActivity extends BaseActivityWithSearchToolbar {
    private String hashKey = "";
    private boolean transferHost;

    private ChannelMemberView memberView = null;

    @Override
    protected boolean processIntent(Bundle savedInstanceState) {
        // With no current user data the screen does not set up and processIntent returns false.
        UserViewData userViewData = getMainApp().getUserViewData();
        if (userViewData == null) {
            return false;
        }

        setExitFlag(false);
        memberView = ChannelMemberView.create(this);
        memberView.setTargetUserId(getIntent().getStringExtra("channel_name"));

        hashKey = getIntent().getStringExtra("hashKey");
        memberView.setChannelHashKey(hashKey);

        transferHost = getIntent().getBooleanExtra("transfer_host", false);
        memberView.setTransferring(transferHost);

        // The sub-member count comes from the relate_id extra and defaults to 0.
        memberView.setSubMemberCount(getIntent().getIntExtra("relate_id", 0));
        memberView.setChannelName(getIntent().getStringExtra("relate_name"));
        memberView.setChannelName(getIntent().getStringExtra("relate_name"));
        setTitle(R.string.channel_member);
        setToolbarContent(memberView);
        return true;
    }

    @Override
    public void showMenuButtons() {
        getHeadMenu().setItem(0, true, R.drawable.btn_search);
        // In transfer mode only the search button in slot 0 shows. Otherwise slot 1 gets the menu
        // button and the view refreshes its options.
        if (!transferHost) {
            getHeadMenu().setItem(1, true, R.drawable.btn_menu);
            memberView.refreshOptionsMenu();
        }
    }

    @Override
    protected void onLayoutReady() {
    }

    @Override
    public void onHomeSelected() {
        setExitFlag(true);
        // Transfer mode returns to the previous activity. Otherwise, including when the view is
        // null, the channel detail for hashKey opens. Both paths then close this screen through
        // onBackPressed.
        if (memberView != null && memberView.isTransferring()) {
            switchToLastActivity();
        } else {
            ActivitySwitcher.openChannelDetail(this, hashKey);
        }
        onBackPressed();
    }

    @Override
    protected void onPrepareExit() {
    }

    @Override
    protected void onPostExit() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        memberView = null;
    }
}
