/*
 * Lets the user pick a start day and an end day and enter a user ID, then passes a log request
 * with those values through the activity. Each time field opens a DateTimePicker capped at the
 * current server seconds. The start field keeps the picked raw value as its tag, so the end picker
 * can refuse an end before the start. The upload button reads the fields' text and sends a
 * HashtableMessage with sub-command 5.
 */
package com.taltevan.view.config;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.TimeUtil;
import com.taltevan.processPM.HashtableMessage;
import com.taltevan.view.BaseView;
import com.taltevan.widget.DateTimePicker.DateTimePicker;

import im.taltevan.R;

public class GetNormalLogView extends BaseView {

    /**
     * Its tag holds the last picked start value as an Integer, set only by the start picker; its
     * text shows that value formatted as a day.
     */
    private TextView startTimeView;
    private TextView endTimeView;
    private Button uploadButton;
    private EditText userIdEdit;

    public static GetNormalLogView create(BaseActivity baseActivity) {
        GetNormalLogView configTimeView = new GetNormalLogView();
        configTimeView.setActivity(baseActivity);
        return configTimeView;
    }

    public GetNormalLogView() {
        setLayoutId(R.layout.layout_get_normal_log);
    }

    @Override
    public void setActivity(BaseActivity baseActivity) {
        super.setActivity(baseActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        startTimeView = (TextView) rootView.findViewById(R.id.startTimeTv);
        endTimeView = (TextView) rootView.findViewById(R.id.endTimeTv);
        uploadButton = (Button) rootView.findViewById(R.id.uploadBtn);
        userIdEdit = (EditText) rootView.findViewById(R.id.userIDEt);

        bindClickListeners();

        return rootView;
    }

    private void bindClickListeners() {
        // One listener serves all three views and chooses its action by the clicked view's ID.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                switch (viewId) {
                    case R.id.startTimeTv: {
                        showDatePicker(new DateTimePicker.DateSelectListener() {
                            @Override
                            public boolean onDateSelect(int date) {
                                startTimeView.setTag(date);
                                startTimeView.setText(formatDate(date));
                                return true;
                            }
                        });
                    }
                    break;
                    case R.id.endTimeTv: {
                        showDatePicker(new DateTimePicker.DateSelectListener() {
                            @Override
                            public boolean onDateSelect(int date) {
                                // With no start picked the bound is 0, so any end passes.
                                // Otherwise, e.g., a start of 1000 and an end of 900 shows a toast
                                // and returns false, which refuses the pick and leaves the end
                                // text as it was.
                                int startDate = 0;
                                if (startTimeView.getTag() != null) {
                                    startDate = (Integer) startTimeView.getTag();
                                }
                                if (startDate > date) {
                                    baseActivity.showToastRes(R.string.end_time_must_bigger_start_time);
                                    return false;
                                }
                                endTimeView.setText(formatDate(date));
                                return true;
                            }
                        });
                    }
                    break;
                    case R.id.uploadBtn: {
                        String userIdStr = userIdEdit.getText().toString();
                        // An empty user ID shows a toast and sends nothing.
                        if (TextUtils.isEmpty(userIdStr)) {
                            baseActivity.showToast("用户id不能为空");
                            break;
                        }
                        // Each day left unset is sent as "0"; a set day is sent as its displayed
                        // yyyyMMdd text, so picking only a start sends that text followed by "0".
                        String start = "0";
                        String end = "0";

                        String startDate = startTimeView.getText().toString();
                        if (!TextUtils.isEmpty(startDate)) {
                            start = startTimeView.getText().toString();
                        }

                        String endDate = endTimeView.getText().toString();
                        if (!TextUtils.isEmpty(endDate)) {
                            end = endTimeView.getText().toString();
                        }

                        // The user ID goes in the third string and the start and end days go in a
                        // two-element array, in that order.
                        HashtableMessage message = HashtableMessage.createWithSubCmd(5);
                        message.setThirdString(userIdStr);
                        message.setStringArray(new String[]{start, end});
                        baseActivity.registerProcessMessage(message);

                    }
                    break;
                    default:
                        break;
                }
            }
        };
        uploadButton.setOnClickListener(listener);
        endTimeView.setOnClickListener(listener);
        startTimeView.setOnClickListener(listener);
    }

    private String formatDate(int date) {
        // A value of 0 becomes an empty string, so the field stays blank and upload later sends
        // "0" for it.
        return date == 0 ? "" : TimeUtil.formatTime(date, "yyyyMMdd");
    }

    private void showDatePicker(DateTimePicker.DateSelectListener listener) {
        DateTimePicker dateTimePicker = new DateTimePicker(baseActivity);
        // The upper limit is the current server time in seconds, read each time a picker opens;
        // the given listener decides whether a pick is accepted.
        dateTimePicker.setMode(2)
                .setMaxTime(TimeUtil.getServerSeconds())
                .setListener(listener)
                .show();
    }
}
