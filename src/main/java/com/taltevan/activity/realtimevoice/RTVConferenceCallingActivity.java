/*
 * Shows a new RTVConferenceCallingView through showView rather than as toolbar content, with
 * isToolbarEnabled returning false; no intent extras are read.
 */
package com.taltevan.activity.realtimevoice;

import android.os.Bundle;

import com.taltevan.activity.BaseActivity;
import com.taltevan.view.realtimevoice.RTVConferenceCallingView;

/**
 * The screen of a voice conference, full screen.
 */
public class RTVConferenceCallingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        showView(RTVConferenceCallingView.newInstance(this));
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }
}
