package com.taltevan.activity.realtimevoice;

import android.content.Intent;
import android.os.Bundle;

import com.taltevan.activity.BaseActivity;
import com.taltevan.view.realtimevoice.RTVSingleView;

/**
 * The screen of a call with one person, full screen.
 */
public class RTVSingleActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        RTVSingleView view = RTVSingleView.newInstance(this);
        showView(view);
        // the buttons of the call's stage: answering ones while it rings here
        view.updateLayoutByState();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    /**
     * The screen below this one, brought back when the call ends; null when there is none.
     */
    public Intent getRecentIntent() {
        BaseActivity previous = getMainApp().getActivityStack().getPreviousActivity();
        if (previous == null || previous == this) {
            return null;
        }
        Intent intent = new Intent(previous.getIntent());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }
}
