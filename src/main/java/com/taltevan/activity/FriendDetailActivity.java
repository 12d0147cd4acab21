/*
 * Shows a person's detail view and a more button in the head menu. On home it marks the page
 * releasable, and sets the user settings' refreshing flag when the shown friend is selected. It
 * then returns to the previous activity.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.serialization.MediaAttachment;
import com.taltevan.view.FriendDetailView;

import im.taltevan.R;

/**
 * 个人详情
 */
public class FriendDetailActivity extends BaseActivityWithToolBar {

    private FriendDetailView friendDetailView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setReleaseOnSwitchOut(false);
        friendDetailView = FriendDetailView.newInstance(this);
        setToolbarContent(friendDetailView);

        setTitle(R.string.personal_detail);
    }

    private void initHeadMenu() {
        MediaAttachment friendData = (MediaAttachment) getIntent()
                .getParcelableExtra("extra_data");

        friendDetailView.setFriendInfo(friendData);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }



    @Override
    public void onResume() {
        // The MediaAttachment under "extra_data" is pushed into the view on every resume, before
        // the base resume runs, so the view holds the intent's data each time the page comes back.
        initHeadMenu();
        super.onResume();
    }

    @Override
    protected void onLayoutReady() {

    }

    @Override
    public boolean isHeadMenuEnabled() {
        return true;
    }

    @Override
    public void initHeadMenuButtons() {

        headMenu.setItem(0, true,
                R.drawable.bar_btn_more);
    }

    @Override
    public void onHomeSelected() {
        setReleaseOnSwitchOut(true);
        if(friendDetailView.getFriendInfo().isSelected()){
            getMainApp().getUserSettings().setRefreshing(true);
        }
        switchToLastActivity();
    }
}
