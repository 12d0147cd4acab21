/*
 * Plays a video without a toolbar: every parameter comes from intent extras and goes to a
 * ShortVideoPlayView, which is shown through showView rather than as toolbar content.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.view.ShortVideoPlayView;

/**
 * Plays one short video full screen, without a toolbar.
 */
public class ShortVideoPlayActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        // With no extras an empty Bundle is read, so both paths are null, the id and duration 0
        // and mute false.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        ShortVideoPlayView playView = ShortVideoPlayView.newInstance(this);
        playView.initParams(extras.getString("video_path"), extras.getString("image_path"),
                extras.getInt("key_id"), extras.getLong("video_duration"), extras.getBoolean("is_mute_play"));
        showView(playView);
    }

    /** The id of the message whose video plays. */
    public int getKeyId() {
        // Reads the same extra as onCreate, giving 0 when it is absent.
        return getIntent().getIntExtra("key_id", 0);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }
}
