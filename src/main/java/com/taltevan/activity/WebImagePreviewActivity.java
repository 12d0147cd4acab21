/*
 * Shows a WebImagePreviewView over the images array from the extras, starting at image_index, full
 * screen on a black background with the toolbar hidden.
 */
package com.taltevan.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.WebImagePreviewView;

import im.taltevan.R;

public class WebImagePreviewActivity extends BaseActivityWithToolBar{

    @Override
    protected boolean onCreateActivity(Bundle savedInstanceState) {
        setExitFlag(false);
        String[] imageUrls;
        int index;
        Bundle bundle = getIntent().getExtras();
        // image_index defaults to 0; a missing images array reaches the view as null.
        index = bundle.getInt("image_index",0);
        imageUrls= bundle.getStringArray("images");
        WebImagePreviewView mainView = WebImagePreviewView.newInstance(this,index,imageUrls);
        setFullScreen();
        setToolbarContent(mainView);
        setBackgroundColorRes(R.color.black);
        setToolbarVisible(false);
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
    public void onHomeSelected() {
        // Back sets the exit flag and returns to the previous activity.
        setExitFlag(true);
        switchToLastActivity();
    }

    @Override
    protected void registerMessageHandlers() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
