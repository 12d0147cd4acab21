/*
 * Shows the signature view pre-filled from the "signature" extra. Release on switch-out is set
 * before super.onCreate and not changed, so home only switches back and runs back handling.
 */
package com.taltevan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.FriendSignatureView;

import im.taltevan.R;

/**
 * 工作签名、个人签名
 */
public class FriendSignatureActivity extends BaseActivityWithToolBar {

    private Intent intent;
    private Bundle extras;
    private FriendSignatureView signatureView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActivityClass(FriendSignatureActivity.class);
        setReleaseOnSwitchOut(true);
        super.onCreate(savedInstanceState);

        signatureView = FriendSignatureView.newInstance(this);
        intent = getIntent();
        extras = intent.getExtras();
        // Requires extras on the intent; an absent "signature" key passes null to the view.
        String str = extras.getString("signature");
        signatureView.setSignature(str);
        setToolbarContent(signatureView);

        setTitle(R.string.work_signature);
    }

    @Override
    protected void onLayoutReady() {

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
        switchToLastActivity();
        onBackPressed();
    }

    /**
     * Reports this page as editable to the base class instead of the base answer.
     */
    @Override
    protected boolean isEditable() {
        return true;
    }

    @Override
    protected void basePause() {
    }

    @Override
    protected void baseStop() {

    }
}
