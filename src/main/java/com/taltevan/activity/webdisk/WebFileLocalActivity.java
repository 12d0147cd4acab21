package com.taltevan.activity.webdisk;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.misc.FileIntentUtil;

/**
 * A local file of a folder ("filePath", "folderType", ...) that isn't a picture: handed to an app
 * that opens it, as the downloaded files are.
 */
public class WebFileLocalActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        FileIntentUtil.openFile(this, getIntent().getStringExtra("filePath"));
        finish();
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    protected void initHeadMenuButtons() {
    }
}
