/*
 * Shows a channel group in a search-toolbar screen, built from a serialized item carried in the
 * launching intent. The ChannelGroupView exists only after processIntent has returned true. Once
 * created, the view is refreshed on every resume and handles the home action, and it is dropped on
 * destroy. A missing intent or item makes processIntent return false, and then no view is made.
 */
package com.taltevan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithSearchToolbar;
import com.taltevan.serialization.channelGroup.ChannelGroupItemBase;
import com.taltevan.view.channelGroup.ChannelGroupView;

import im.taltevan.R;

import java.io.Serializable;

public class ChannelGroupActivity extends BaseActivityWithSearchToolbar {
    private ChannelGroupView channelGroupView = null;

    @Override
    protected boolean processIntent(Bundle savedInstanceState) {
        setExitFlag(true);

        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        // The extra is cast to ChannelGroupItemBase below, so a serializable value of any other
        // type throws ClassCastException.
        Serializable itemData = intent.getSerializableExtra("1/");
        if (itemData == null) {
            return false;
        }

        channelGroupView = ChannelGroupView.create(this, (ChannelGroupItemBase) itemData);
        setToolbarContent(channelGroupView);
        return true;
    }

    @Override
    protected void onLayoutReady() {
    }

    @Override
    public void applySearchText(String text) {
        // Search text is shown as the toolbar's left text rather than passed to the view.
        setLeftText(text);
    }

    @Override
    public void showMenuButtons() {
        // Head menu slot 0 holds the search button.
        headMenu.setItem(0, true, R.drawable.btn_search);
    }

    @Override
    public void onResume() {
        super.onResume();
        channelGroupView.refreshView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        channelGroupView = null;
    }

    @Override
    public void onHomeSelected() {
        channelGroupView.goBack();
    }
}
