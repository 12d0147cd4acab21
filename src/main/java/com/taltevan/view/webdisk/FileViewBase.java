package com.taltevan.view.webdisk;

import android.view.View;
import android.view.ViewGroup;

import com.taltevan.objmgr.channel.WebFileDetailHolder;
import com.taltevan.view.BaseView;

/**
 * Base of the web-file screens: the file page (FileView) and the parts it shows inside itself
 * (FileDefaultView, FilePreviewWebView). fileType (1 cloud file, 2 attachment) and fileHolder
 * belong to the file page; detailHolder and mode are what a part shows. A part is made by the
 * file page without onCreateView, so getView() makes it (initView) on first use.
 */
public class FileViewBase extends BaseView {

    protected int fileType = 0;
    protected WebFileDetailHolder fileHolder = null;
    protected WebFileDetailHolder detailHolder = null;
    protected int mode = 0;

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setDetailHolder(WebFileDetailHolder detailHolder) {
        this.detailHolder = detailHolder;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Hook: the activity is set and the part may use it. */
    protected void onActivitySet() {
    }

    @Override
    public View getView() {
        initView();
        // made with no parent, the part's root has no size of its own: it takes the file page's width
        if (rootView.getLayoutParams() == null) {
            rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return rootView;
    }
}
