/*
 * Shows the create-channel form in a CreateChannelView, with a done item in head menu slot 0. Home
 * sets the exit flag, switches to the previous activity and closes this screen.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.CreateChannelView;

import im.taltevan.R;

public class CreateChannelActivity extends BaseActivityWithToolBar {
    @Override
    protected boolean processIntent(Bundle savedInstanceState) {
        CreateChannelView channelView = CreateChannelView.create(this);

        // The related group id from the intent, 0 when missing, is passed to the view as its open
        // property.
        channelView.setOpenProperty(getIntent().getIntExtra("relate_group_id", 0));
        setTitle(R.string.create_channel);
        setToolbarContent(channelView);

        setExitFlag(false);
        return true;
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return true;
    }

    @Override
    protected void initHeadMenuButtons() {
        headMenu.setItem(0, false, R.string.done);
    }

    @Override
    public void onHomeSelected() {
        setExitFlag(true);
        switchToLastActivity();
        onBackPressed();
    }

    @Override
    protected void onLayoutReady() {

    }
}
