package com.taltevan.activity.remind;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.remind.RemindMainView;

import im.taltevan.R;

/**
 * The reminder lists (pending and finished); the view drives the title and the head menu.
 */
public class RemindMainActivity extends BaseActivityWithToolBar {

    private RemindMainView remindView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        // the reminder lists follow the service's replies (RemindPM) while this screen is open
        getMainApp().getItemManager().registerListeners(this);
        remindView = RemindMainView.newInstance(this);
        setToolbarContent(remindView);
        setTitle(R.string.remind_timing);
    }

    /**
     * A list finished loading: the title and the head menu follow the page shown.
     */
    public void applySecureFlag() {
        if (remindView != null) {
            remindView.refreshViewState();
        }
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return true;
    }

    @Override
    protected void initHeadMenuButtons() {
    }
}
