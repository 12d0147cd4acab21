/*
 * Shows the details of one member application in a VerifyMemberDetailView, selected by the key_id
 * extra.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.VerifyMemberDetailView;

import im.taltevan.R;

public class VerifyMemberDetailActivity extends BaseActivityWithToolBar {
    private VerifyMemberDetailView memberDetailView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity class is registered before super.onCreate runs.
        setActivityClass(VerifyMemberDetailActivity.class);
        super.onCreate(savedInstanceState);
        setExitFlag(false);
        Bundle bundle = getIntent().getExtras();
        // key_id falls back to 0 when absent.
        int keyId = bundle.getInt("key_id");
        memberDetailView =  VerifyMemberDetailView.newInstance(this);
        memberDetailView.setKeyId(keyId);
        setToolbarContent(memberDetailView);
        setTitle(R.string.apply_detail);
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
        // Back sets the exit flag and returns to the previous activity.
        setExitFlag(true);
        switchToLastActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void registerMessageHandlers() {

    }
}
