/*
 * Shows the reporting notice page. It appends one black TextView to llRoot for each string id in
 * knowTextIds, in array order. Every item is full width with a top margin taken from
 * activity_vertical_margin.
 */
package com.taltevan.view.reportViolation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.view.BaseView;

import im.taltevan.R;

@ViewLayoutId(R.layout.act_report_violation_must_know)
public class ReportViolationMustKnowView extends BaseView {

    /**
     * The order of this array is the display order, and each added id adds one paragraph.
     */
    private final int[] knowTextIds = new int[]{
            R.string.report_know_1, R.string.report_know_2, R.string.report_know_3
    };

    public static ReportViolationMustKnowView newInstance(BaseActivity a) {
        ReportViolationMustKnowView report = new ReportViolationMustKnowView();
        report.setActivity(a);
        return report;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout llRoot = (LinearLayout) rootView.findViewById(R.id.llRoot);

        // One params object is shared by all items, so every paragraph gets the same full width,
        // wrapped height and top margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, baseActivity.getResources()
                .getDimensionPixelSize(R.dimen.activity_vertical_margin), 0, 0);
        for (int textId : knowTextIds) {
            llRoot.addView(createKnowItem(textId, layoutParams, llRoot));
        }

        return rootView;
    }

    private TextView createKnowItem(int textId, LinearLayout.LayoutParams layoutParams,
                                    LinearLayout llRoot) {
        // Created with the parent layout's context, so it is themed like the layout it joins.
        TextView textView = new TextView(llRoot.getContext());
        textView.setText(textId);
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(baseActivity.getColorCompat(R.color.text_black));
        return textView;
    }
}
