package com.taltevan.activity.realtimevoice;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.BaseView;

import im.taltevan.R;

/**
 * Feedback after a call ended ("exit_room", "reason"). The first commit holds no view for this page, so it shows its title over an empty page.
 */
public class RTVFeedbackActivity extends BaseActivityWithToolBar {
    public static final String KEY_EXIT_ROOM = "exit_room";
    public static final String KEY_REASON = "reason";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        BaseView content = new BaseView();
        content.setActivity(this);
        content.setLayoutId(R.layout.blank_page);
        setToolbarContent(content);
        setTitle(R.string.question_feedback);
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    protected void initHeadMenuButtons() {
    }
}
