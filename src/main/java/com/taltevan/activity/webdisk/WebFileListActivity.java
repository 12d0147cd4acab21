package com.taltevan.activity.webdisk;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.webdisk.WebFileListView;

import im.taltevan.R;

/**
 * The web disk file list ("hash_key", "from_act"): the files of a chat, or of all chats.
 */
public class WebFileListActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        setToolbarContent(WebFileListView.create(this));
        setTitle(R.string.web_disk);
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    protected void initHeadMenuButtons() {
    }
}
