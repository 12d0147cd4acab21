/*
 * Sets up the report editor. The target's hashKey and themeType from the intent are given to
 * ReportViolationEditView as its upload data before the view becomes the toolbar's content, and
 * the head menu holds one Done item.
 */
package com.taltevan.activity.reportViolation;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.reportViolation.ReportViolationEditView;

import im.taltevan.R;

/**
 * Writes and sends a report: text and pictures for the target and reason the opener passes.
 */
public class ReportViolationEditActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        ReportViolationEditView editView = ReportViolationEditView.newInstance(this);
        // themeType falls back to 0 when absent, and a missing hashKey is passed on as null.
        editView.setUploadData(getIntent().getStringExtra("hashKey"), getIntent().getIntExtra("themeType", 0));
        setToolbarContent(editView);
        setTitle(R.string.report);
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return true;
    }

    @Override
    protected void initHeadMenuButtons() {
        headMenu.setItem(0, false, R.string.done);
    }
}
