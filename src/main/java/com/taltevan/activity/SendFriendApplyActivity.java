package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.SendFriendApplyView;

import im.taltevan.R;

/**
 * Sends a friend application: the user, the friend group it goes into and a message. Where the
 * application comes from (fromId and its name) is set by the opening screen through
 * updateFromInfo before it opens this one.
 */
public class SendFriendApplyActivity extends BaseActivityWithToolBar {
    public static final String KEY_HASH_KEY = "hash_key";
    public static final String KEY_SP_HASH_KEY = "sp_hash_key";
    public static final String KEY_SP_NAME = "sp_name";

    /** Where the application comes from, sent with it. */
    public static int fromId = 0;
    /** The group name for applications from a group (fromId 3 or 4). */
    public static String fromName = "";

    public static void updateFromInfo(int id, String name) {
        fromId = id;
        fromName = name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        SendFriendApplyView applyView = SendFriendApplyView.create(this);
        applyView.setGroupType(fromId);
        applyView.setGroupName(fromName);
        applyView.setSourceInfo(extras.getString(KEY_SP_HASH_KEY));
        setToolbarContent(applyView);
        // The friend group label exists only once the content is built.
        applyView.setContactName(extras.getString(KEY_SP_NAME));
        applyView.setUserId(extras.getString(KEY_HASH_KEY));
        setTitle(R.string.send_friend_apply);
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return true;
    }

    @Override
    protected void initHeadMenuButtons() {
        headMenu.setItem(0, false, R.string.send);
    }
}
