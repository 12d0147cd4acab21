/*
 * Opens a SpecialAccountDetailView for the account id in the "hash_key" extra and titles the
 * toolbar with the "chat_name" extra instead of a string resource.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.SpecialAccountDetailView;

/**
 * Detail page of a service account, titled with its name.
 */
public class SpecialAccountDetailActivity extends BaseActivityWithToolBar {
    public static final String KEY_HASH_KEY = "hash_key";
    public static final String KEY_CHAT_NAME = "chat_name";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        SpecialAccountDetailView detailView = SpecialAccountDetailView.create(this);
        // The id is set before the view becomes the toolbar content; a missing extra passes null.
        detailView.setAccountId(getIntent().getStringExtra(KEY_HASH_KEY));
        setToolbarContent(detailView);
        String name = getIntent().getStringExtra(KEY_CHAT_NAME);
        // A missing name becomes an empty title rather than null.
        setToolbarTitle(name == null ? "" : name);
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    protected void initHeadMenuButtons() {
    }
}
