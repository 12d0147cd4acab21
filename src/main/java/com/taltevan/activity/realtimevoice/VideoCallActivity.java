/*
 * Builds the video call screen: a VideoCallView made for this activity becomes the toolbar's
 * content under the video call title, and the head menu is disabled.
 */
package com.taltevan.activity.realtimevoice;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.realtimevoice.VideoCallView;

import im.taltevan.R;

/**
 * A video call with "hashKey" (the call's chat key, which VideoCallView reads from RTVStateMgr).
 */
public class VideoCallActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        setToolbarContent(VideoCallView.newInstance(this));
        setTitle(R.string.start_rtv_video);
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return false;
    }

    /**
     * Left empty, as isHeadMenuEnabled returns false for this screen.
     */
    @Override
    protected void initHeadMenuButtons() {
    }
}
