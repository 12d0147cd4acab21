/*
 * Shows the read state of one message in a MsgReadStateView. The message is identified by the "hk"
 * hash key and "fp" fingerprint extras. The message is applied at creation and again whenever
 * onNewIntent is delivered.
 */
package com.taltevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.BaseView;
import com.taltevan.view.MsgReadStateView;

public class MsgReadStateActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActivityClass(MsgReadStateActivity.class);
        super.onCreate(savedInstanceState);

        setReleaseOnSwitchOut(false);
        setToolbarContent(MsgReadStateView.newInstance(this));
        initHeadMenu();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs the same message setup again after a new intent arrives for this instance.
        initHeadMenu();
    }

    private void initHeadMenu() {
        BaseView view = getBaseView();
        // Acts only when the current base view is a MsgReadStateView; any other view, or none, is
        // left alone.
        if (view != null && view instanceof MsgReadStateView) {
            MsgReadStateView v = (MsgReadStateView) view;

            String hashKey = getIntent().getStringExtra("hk");     // 消息hashKey
            String fp = getIntent().getStringExtra("fp");          // 消息指纹
            // Both values must be non-empty; if either is missing or empty, the view keeps
            // whatever message it already had.
            if (!TextUtils.isEmpty(hashKey) && !TextUtils.isEmpty(fp)) {
                v.setMessage(hashKey, fp);
            }
        }
    }

    @Override
    public boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    public void initHeadMenuButtons() {

    }

    @Override
    protected void onLayoutReady() {
    }

    @Override
    public void onHomeSelected() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        onBackPressed();
    }
}
