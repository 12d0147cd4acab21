/*
 * Shows the emoticon management view with a show-emoji flag read from the launching intent, and
 * returns to the previous activity on home.
 */
package com.taltevan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.EmoticonManagerView;

import im.taltevan.R;

/**
 * 管理表情，表情商店界面
 */
public class EmoticonManagerActivity extends BaseActivityWithToolBar {

    private boolean showEmoji;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        // Must run before the view is created, because showEmoji is copied into it right after;
        // with no intent the flag stays false.
        initHeadMenu();

        EmoticonManagerView emoticonManagerView = EmoticonManagerView.create(this);
        emoticonManagerView.setShowEmoji(showEmoji);
        setToolbarContent(emoticonManagerView);

        setTitle(R.string.emoticon_manager);
    }

    private void initHeadMenu() {
        Intent data = getIntent();
        if (data != null) {
            showEmoji = data.getBooleanExtra("show_emoji", false);
        }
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
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        // Runs after the switch, so this page's own back handling follows the return to the
        // previous activity.
        onBackPressed();
    }
}
