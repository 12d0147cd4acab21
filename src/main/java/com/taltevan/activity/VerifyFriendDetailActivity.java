/*
 * Shows the details of one friend application in a VerifyFriendDetailView, selected by the key_id
 * extra, and requests the apply list once the activity is initialized.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.view.VerifyFriendDetailView;

import im.taltevan.R;

public class VerifyFriendDetailActivity extends BaseActivityWithToolBar {
    private VerifyFriendDetailView detailView;

    @Override
    protected boolean onCreateActivity(Bundle savedInstanceState) {
        setExitFlag(false);
        Bundle bundle = getIntent().getExtras();
        // Without extras onCreateActivity returns false and no view is created.
        if (bundle != null) {
            detailView = VerifyFriendDetailView.newInstance(this);
            // key_id falls back to 0 when the extras lack it.
            int keyId = bundle.getInt("key_id");
            detailView.setKeyId(keyId);
            setToolbarContent(detailView);
            setTitle(R.string.apply_detail);
            return true;
        }
        return false;
    }

    @Override
    public boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    public void initHeadMenuButtons() {

    }

    @Override
    public void onHomeSelected() {
        setExitFlag(true);
        switchToLastActivity();
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        //请求申请好友列表
        ProcessMessage pm = ProcessMessage.createApplyListRequest(true);
        registerProcessMessage(pm);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void registerMessageHandlers() {

    }
}
