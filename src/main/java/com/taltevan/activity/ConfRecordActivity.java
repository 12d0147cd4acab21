/*
 * Shows conference records in a ConfRecordView. The activity class is set in onPreCreate, and the
 * view is built in processIntent. Each chat-state restore forwards to the view's onResume. Home
 * opens the main screen and closes this one. Destroy registers message 53 for a fixed hash key.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.view.ConfRecordView;

import im.taltevan.R;

public class ConfRecordActivity extends BaseActivityWithToolBar {
    private ConfRecordView recordView = null;

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        setActivityClass(ConfRecordActivity.class);
        return true;
    }

    @Override
    protected boolean processIntent(Bundle savedInstanceState) {
        setExitFlag(false);
        recordView = ConfRecordView.create(this);
        setToolbarContent(recordView);
        setTitle(R.string.rtv_conference);
        return true;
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
    protected boolean restoreChatState() {
        if (recordView != null) {
            // Setup is never refused here, so this always reports success.
            recordView.onResume();
        }
        return true;
    }

    @Override
    public void onHomeSelected() {
        setExitFlag(true);
        ActivitySwitcher.openMainActivityDefault(this);
        onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The message is registered before super.onDestroy runs.
        ProcessMessage message = ProcessMessage.create(53);
        message.setHashKey(HashKeys.makeKey(0, 23));
        registerProcessMessage(message);
        super.onDestroy();
    }
}
