/*
 * Shows the font-size setting view in a toolbar page that is releasable from creation on, so home
 * only switches back and runs back handling. The view reference is dropped on destroy.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.FontSettingView;

import im.taltevan.R;

/**
 * 字体设置
 */
public class FontSettingActivity extends BaseActivityWithToolBar {

    private FontSettingView fontSettingView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActivityClass(FontSettingActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        fontSettingView = FontSettingView.create(this);

        setToolbarContent(fontSettingView);

        setTitle(R.string.font_size);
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
        switchToLastActivity();
        onBackPressed();
    }

    /**
     * Empty overrides with no super call, so the base pause and stop handling is skipped for this
     * page.
     */
    @Override
    protected void basePause() {

    }

    @Override
    protected void baseStop() {

    }

    @Override
    protected void onLayoutReady() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fontSettingView = null;
    }
}
