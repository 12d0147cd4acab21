/*
 * Shows the reason picker of a report. The serialized ReportData the opener put under
 * EXTRA_REPORT_DATA is handed to a ReportViolationView, which then becomes the toolbar's content
 * under the report title; the head menu is disabled.
 */
package com.taltevan.activity.reportViolation;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.serialization.ReportData;
import com.taltevan.view.reportViolation.ReportViolationView;

import im.taltevan.R;

/**
 * Picks the reason of a report about the account or group the opener passes.
 */
public class ReportViolationActivity extends BaseActivityWithToolBar {
    /**
     * The intent extra key openers use for the ReportData, read back in onCreate with
     * getSerializableExtra.
     */
    public static final String EXTRA_REPORT_DATA = "report_data";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        ReportViolationView reportView = ReportViolationView.newInstance(this);
        // The cast gives null when the extra is absent, and setReportData then receives that null.
        reportView.setReportData((ReportData) getIntent().getSerializableExtra(EXTRA_REPORT_DATA));
        setToolbarContent(reportView);
        setTitle(R.string.report);
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    protected void initHeadMenuButtons() {
    }
}
