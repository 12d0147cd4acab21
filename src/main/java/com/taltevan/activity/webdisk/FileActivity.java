/*
 * Opens the detail page of one file. The intent's fileType chooses how FileView is built and sets
 * the mode of the view's WebFileDetailHolder. It then decides which ids fill that holder: a web
 * disk key id, or an attachment id together with its web data holder. The view goes into the
 * toolbar only after its holder is filled.
 */
package com.taltevan.activity.webdisk;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.objects.other.WebDataHolder;
import com.taltevan.objmgr.channel.WebFileDetailHolder;
import com.taltevan.view.webdisk.FileView;

import im.taltevan.R;

/**
 * Detail page of one file: a web disk file (fileType 1, "webfileKeyID") or an attachment
 * (fileType 2, "fileID" and "webData").
 */
public class FileActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        // An absent fileType defaults to 1, the web disk case. Any value other than 1, not only 2,
        // takes the attachment branch.
        int fileType = getIntent().getIntExtra("fileType", 1);
        FileView fileView = FileView.create(this, fileType);
        WebFileDetailHolder holder = fileView.getDataSource();
        holder.setMode(fileType);
        if (fileType == 1) {
            holder.setFileId(getIntent().getIntExtra("webfileKeyID", 0));
        } else {
            holder.setAttachId(getIntent().getStringExtra("fileID"));
            holder.setDataHolder((WebDataHolder) getIntent().getSerializableExtra("webData"));
        }
        setToolbarContent(fileView);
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
