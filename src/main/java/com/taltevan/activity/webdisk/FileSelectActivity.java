/*
 * Sets up the local file picker. Five intent extras (the mode, the source folder type, the root
 * path and its name, and the path to start in) configure a FileSelectView before it fills the
 * toolbar. The head menu holds Choose and Send items. LocalFileActivity puts these extras into the
 * intent before it calls this onCreate.
 */
package com.taltevan.activity.webdisk;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.webdisk.FileSelectView;

import im.taltevan.R;

/**
 * Picks local files to send, starting in the folder the opener names.
 */
public class FileSelectActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        FileSelectView selectView = FileSelectView.create(this);
        // Integer extras fall back to 0, and missing path and name extras arrive as null.
        selectView.setMode(getIntent().getIntExtra("type", 0));
        selectView.setSourceType(getIntent().getIntExtra("folderType", 0));
        selectView.setRootPath(getIntent().getStringExtra("filePath"));
        selectView.setRootName(getIntent().getStringExtra("filePathName"));
        selectView.setCurrentPath(getIntent().getStringExtra("currentFilePath"));
        setToolbarContent(selectView);
        setTitle(R.string.send_file);
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return true;
    }

    @Override
    protected void initHeadMenuButtons() {
        headMenu.setItem(0, false, R.string.choose);
        headMenu.setItem(1, false, R.string.send);
    }
}
