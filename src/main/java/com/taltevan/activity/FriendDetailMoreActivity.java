/*
 * Shows the "more" options view for one person identified by a hash key extra. The key is read and
 * handed to the view, followed by the view's onResume. This happens at creation and again whenever
 * a new intent reaches this instance.
 */
package com.taltevan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.FriendDetailMoreView;

import im.taltevan.R;

/**
 * 群好友更多界面
 */
public class FriendDetailMoreActivity extends BaseActivityWithToolBar {

    private FriendDetailMoreView moreView;

    /**
     * Extra name under which initHeadMenu reads the person's hash key.
     */
    public static String detailHashKey ="detailHashKey";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActivityClass(FriendDetailMoreActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        moreView = FriendDetailMoreView.newInstance(this);
        setToolbarContent(moreView);
        initHeadMenu();
        setTitle(R.string.more);
    }


    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // setIntent is needed so initHeadMenu's getIntent() returns this new intent rather than
        // the one the page was created with.
        setIntent(intent);
        initHeadMenu();
    }

    private void initHeadMenu() {
        String hash_key = getIntent().getStringExtra(detailHashKey);
        moreView.setFriendId(hash_key);
        moreView.onResume();
    }


    @Override
    public boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    public void initHeadMenuButtons() {

    }

    @Override
    protected void onLayoutReady() {

    }

    @Override
    public void onHomeSelected() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }
}
