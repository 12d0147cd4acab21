/*
 * Log retrieval page that shows GetNormalLogView below the toolbar with a fixed title and no head
 * menu. Pressing home returns to the previous activity.
 */
package com.taltevan.activity.config;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.config.GetNormalLogView;

public class GetNormalLogActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The activity class is registered before super.onCreate runs, unlike the activities here
        // that do not call it.
        setActivityClass(GetNormalLogActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        setToolbarContent(GetNormalLogView.create(this));
        setToolbarTitle("获取安全信使日志");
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
        onBackPressed();
    }
}
