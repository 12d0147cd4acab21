package com.taltevan.activity.webdisk;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.misc.FileIntentUtil;
import com.taltevan.objmgr.channel.WebFileDetailHolder;
import com.taltevan.view.webdisk.FilePreviewWebView;

import im.taltevan.R;

/**
 * Previews a web disk file: "type" 1 shows the local copy of file "webfileKeyID" in the page,
 * type 0 hands the file at "filepath" to an app that opens it.
 */
public class WebFilePreviewActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        if (getIntent().getIntExtra("type", 0) == 0) {
            String path = getIntent().getStringExtra("filepath");
            if (path != null) {
                FileIntentUtil.openFile(this, path);
            }
            finish();
            return;
        }
        WebFileDetailHolder holder = new WebFileDetailHolder();
        holder.setMode(1);
        holder.setDataSource(getMainApp().getFileDataSource());
        holder.setFileId(getIntent().getIntExtra("webfileKeyID", 0));
        holder.registerMessageHandlers(this);
        setToolbarContent(FilePreviewWebView.create(this, holder));
        setTitle(R.string.detail_info);
    }

    @Override
    protected boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    protected void initHeadMenuButtons() {
    }
}
