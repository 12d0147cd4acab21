/*
 * Shows a TextPhotoView inside the toolbar layout, configured from intent extras for target id,
 * layout type, colours and text, with a single Complete item in the head menu.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.TextPhotoView;

import im.taltevan.R;

public class TextPhotoActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setExitFlag(false);
        TextPhotoView mainView = TextPhotoView.create(this);
        setToolbarContent(mainView);
        setToolbarTitle(getString(R.string.text_photo));
        // Missing group_id or type extras reach the view as -1; missing head_color or head_text
        // arrive as null.
        mainView.setTargetId(getIntent().getIntExtra("group_id",-1));
        mainView.setLayoutType(getIntent().getIntExtra("type",-1));
        mainView.setColors(getIntent().getIntArrayExtra("head_color"));
        mainView.setText(getIntent().getStringExtra("head_text"));
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return true;
    }

    @Override
    protected void initHeadMenuButtons() {
        headMenu.setItem(0, false, R.string.complete);
    }

    @Override
    public void onHomeSelected() {
        // Leaving sets the exit flag, switches to the previous activity and then finishes this one
        // through onBackPressed.
        setExitFlag(true);
        switchToLastActivity();
        onBackPressed();
    }

    @Override
    protected void registerMessageHandlers() {

    }
}
