package com.taltevan.activity.webAttach;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.objects.other.WebDataHolder;
import com.taltevan.view.webAttach.WebAttachView;

/**
 * One attachment of a web page: its file id and holder come as "fileID" and "webData", the keys
 * openFileWebData uses.
 */
public class WebAttachActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        WebAttachView attachView = WebAttachView.create(this);
        attachView.setFileInfo(getIntent().getStringExtra("fileID"),
                (WebDataHolder) getIntent().getSerializableExtra("webData"));
        setToolbarContent(attachView);
        String name = getIntent().getStringExtra("fileID");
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
