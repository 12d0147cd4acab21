/*
 * Shows the notes to read before making a report: a ReportViolationMustKnowView fills the toolbar
 * under its title, and the head menu is disabled.
 */
package com.taltevan.activity.reportViolation;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.reportViolation.ReportViolationMustKnowView;

import im.taltevan.R;

/**
 * What to know before reporting.
 */
public class ReportViolationMustKnowActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        setToolbarContent(ReportViolationMustKnowView.newInstance(this));
        setTitle(R.string.report_must_know);
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return false;
    }

    /**
     * Left empty, as isHeadMenuEnabled returns false.
     */
    @Override
    protected void initHeadMenuButtons() {
    }
}
