/*
 * Hosts the downloaded-attachments view inside a toolbar page with one text head-menu item. The
 * page is kept while switched out until home marks it releasable and returns to the previous
 * activity.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.DownloadedFileView;

import im.taltevan.R;

/**
 * 下载的附件二级页面界面
 */
public class DownloadedFileActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setActivityClass(DownloadedFileActivity.class);

        super.onCreate(savedInstanceState);

        // Keeps the page alive when switched out; only onHomeSelected turns release back on before
        // leaving.
        setReleaseOnSwitchOut(false);

        setToolbarContent(DownloadedFileView.create(this));

        setTitle(R.string.download_file);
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
        headMenu.setItem(0, false, R.string.choose);
    }

    @Override
    public void onHomeSelected() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }
}
