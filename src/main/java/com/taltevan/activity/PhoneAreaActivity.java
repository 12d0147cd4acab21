/*
 * Shows the country and area calling-code picker in a PhoneAreaView, labelled with left-side text
 * instead of a title and with no head menu. Home runs the base handling before switching back to
 * the previous activity.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.PhoneAreaView;

import im.taltevan.R;

/**
 * 国际手机区号 Activity
 */
public class PhoneAreaActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setReleaseOnSwitchOut(false);
        setToolbarContent(PhoneAreaView.create(this));
        setLeftText(R.string.select_country_or_area);
    }

    @Override
    protected void onLayoutReady() {

    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    protected void initHeadMenuButtons() {

    }

    @Override
    public void onHomeSelected() {
        super.onHomeSelected();
        switchToLastActivity();
    }
}
