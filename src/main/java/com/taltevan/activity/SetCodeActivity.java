/*
 * Builds the lock code screen: a SetCodeView gets its mode from the intent before it becomes the
 * toolbar content, and the page is titled with the lock code string.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.SetCodeView;

import im.taltevan.R;

/**
 * Sets or changes the lock code; the mode comes from the opener.
 */
public class SetCodeActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        SetCodeView codeView = SetCodeView.create(this);
        // Without an "input_code_mode" extra the mode is 0.
        codeView.setMode(getIntent().getIntExtra("input_code_mode", 0));
        setToolbarContent(codeView);
        setTitle(R.string.lock_code);
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    protected void initHeadMenuButtons() {
    }
}
