package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.annotation.NotPushToActivityStack;

/**
 * The launcher: opens the startup screen and closes. After CoService was killed
 * (extra "service_killed") the old screens are closed first, so the startup runs afresh.
 */
@NotPushToActivityStack
public class StartActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("service_killed", false)) {
            getMainApp().getActivityStack().clearAll();
        }
        ActivitySwitcher.openInitializeActivity(this);
        finish();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }
}
