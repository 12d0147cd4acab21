/*
 * Opens one reminder: the intent's mode and reminder id go straight to RemindDetailView, which
 * fills the toolbar's content, and the head menu offers a single Save item that is enabled from
 * the start.
 */
package com.taltevan.activity.remind;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.remind.RemindDetailView;

import im.taltevan.R;

/**
 * One reminder ("remind_id", "mode" 0 new, 1 existing), shown by RemindDetailView.
 */
public class RemindDetailActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        // Missing extras fall back to mode 0 and id -1, so an intent with neither extra opens a
        // new reminder with no id.
        setToolbarContent(RemindDetailView.create(this, getIntent().getIntExtra("mode", 0),
                getIntent().getIntExtra("remind_id", -1)));
        setTitle(R.string.select_reminder);
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return true;
    }

    @Override
    protected void initHeadMenuButtons() {
        headMenu.setItem(0, getString(R.string.save));
        headMenu.setItemEnabled(0, true);
    }
}
