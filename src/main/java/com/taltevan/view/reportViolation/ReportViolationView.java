/*
 * Shows the reason chooser for a violation report. The header shows the reported account's name
 * and title from ReportData. The view adds one arrow row per reason in reasonTitleIds and tags
 * each row with its index. Tapping a row opens the edit screen with the report's hash key and that
 * index as themeType. The notice link opens the must-know page. setReportData should be called
 * before onCreateView so the header can be filled.
 */
package com.taltevan.view.reportViolation;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.reportViolation.ReportViolationActivity;
import com.taltevan.activity.reportViolation.ReportViolationEditActivity;
import com.taltevan.activity.reportViolation.ReportViolationMustKnowActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.serialization.ReportData;
import com.taltevan.view.BaseView;
import com.taltevan.widget.CommonViewRL;
import com.taltevan.widget.divider.DividerLinearLayout;

import im.taltevan.R;

@ViewLayoutId(R.layout.act_report_violation)
public class ReportViolationView extends BaseView implements View.OnClickListener {

    /**
     * The array index becomes themeType: fraud is 0, sex 1, gambling 2, spreading bad information
     * 3 and others 4. Reordering this array changes what is sent.
     */
    private final int[] reasonTitleIds = new int[]{
            R.string.fraud, R.string.sex, R.string.gambling, R.string.spread_bad_information, R.string.others
    };

    private ReportData reportData;

    private DividerLinearLayout reasonLayout;

    public static ReportViolationView newInstance(ReportViolationActivity a) {
        ReportViolationView baseView = new ReportViolationView();
        baseView.setActivity(a);
        return baseView;
    }

    public void setReportData(ReportData reportData) {
        this.reportData = reportData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        CommonViewRL crlAccount = (CommonViewRL) rootView.findViewById(R.id.crlAccountForReport);
        TextView tvKnow = (TextView) rootView.findViewById(R.id.tvReportKnow);
        reasonLayout = (DividerLinearLayout) rootView.findViewById(R.id.dllReportList);

        // Without report data the header keeps its layout defaults. The reason rows are still
        // built, and a tap then shows the data-error toast.
        if(reportData != null) {
            crlAccount.setRightContentText(reportData.getShowName());
            crlAccount.setTitleText(reportData.getReportTitle());
        }

        for(int i = 0 ; i < reasonTitleIds.length ; i ++) {
            addReasonItem(reasonTitleIds[i], i);
        }

        tvKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.builder(ReportViolationMustKnowActivity.class).start(baseActivity);
            }
        });

        return rootView;
    }

    private void addReasonItem(@StringRes int titleId, int i) {
        CommonViewRL commonViewRL = new CommonViewRL(baseActivity);
        reasonLayout.addView(commonViewRL);
        // The tag keeps the row's array index, and onClick reads it back as themeType.
        commonViewRL.setTag(i);
        commonViewRL.setTitleText(titleId);
        commonViewRL.setRightArrowVisible(true);
        commonViewRL.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Missing data is checked before the network, so a reused view without data never opens
        // the edit screen.
        if(reportData == null) {
            baseActivity.showToastRes(R.string.data_error_back_and_refresh);
            return;
        }
        // The network check and the type test must both pass. The type test also makes sure the
        // tag read below belongs to a reason row.
        if(baseActivity.checkNetwork(true) && view instanceof CommonViewRL) {
            ActivitySwitcher.builder(ReportViolationEditActivity.class)
                    .putString("hashKey", reportData.getHashKey())
                    .putInt("themeType", ((Integer) view.getTag()).intValue())
                    .start(baseActivity);
        }
    }
}
