/*
 * Shows the open-source description page in an OpenSourceDescriptionView, with no head menu. It
 * stays resident while switched out until home is selected. Home marks it for release, returns to
 * the previous activity and runs the back action.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.OpenSourceDescriptionView;

import im.taltevan.R;

/**
 * 开源说明
 */
public class OpenSourceDescriptionActivity extends BaseActivityWithToolBar {

    private OpenSourceDescriptionView descriptionView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setReleaseOnSwitchOut(false);
        descriptionView = OpenSourceDescriptionView.create(this);
        setToolbarContent(descriptionView);
        setTitle(R.string.opensource_description);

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
