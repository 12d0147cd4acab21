/*
 * Loads a local file into a WebView as a file URI: the file of the holder's current item, or of
 * its attachment in mode 2. refreshView runs on each show and reloads only when the path differs
 * from the last one loaded and the file exists, so repeated refreshes keep the page as it is.
 * release destroys the WebView and drops it, and after that refreshView does nothing.
 */
package com.taltevan.view.webdisk;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.objmgr.channel.WebFileDetailHolder;

import im.taltevan.R;

import java.io.File;

/**
 * In-page preview of the file shown by the file page: the local copy of the cloud file (mode 1)
 * or of the attachment (mode 2) in a WebView, loaded again whenever its path changes.
 */
@ViewLayoutId(R.layout.file_preview_web_view)
public class FilePreviewWebView extends FileViewBase {

    private WebView webView = null;
    /**
     * The path loaded last; refreshView compares against it so that an unchanged path is not
     * loaded again.
     */
    private String shownPath = null;

    /**
     * The mode is copied from the holder, so the preview shows the same item or attachment that
     * the holder points at.
     */
    public static FilePreviewWebView create(BaseActivity activity, WebFileDetailHolder holder) {
        FilePreviewWebView view = new FilePreviewWebView();
        view.setDetailHolder(holder);
        view.setMode(holder.getMode());
        view.setActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        webView = (WebView) rootView.findViewById(R.id.wv_file_preview);
        // Zoom controls and a wide viewport let large documents and images be scaled inside the
        // page.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        return rootView;
    }

    private String currentPath() {
        if (detailHolder == null) {
            return null;
        }
        // Mode 2 reads the attachment and every other mode reads the current item; a missing
        // holder or entry gives null, which refreshView skips.
        if (mode == 2) {
            return detailHolder.getAttachment() == null ? null : detailHolder.getAttachment().getFilePath();
        }
        return detailHolder.getCurrentItem() == null ? null : detailHolder.getCurrentItem().getFilePath();
    }

    @Override
    public void onShow() {
        super.onShow();
        refreshView();
    }

    @Override
    public void refreshView() {
        String path = currentPath();
        // Nothing loads before onCreateView or after release, or for an empty path, the path
        // already shown, or a file not yet on disk; a later refresh tries again once the file
        // exists.
        if (webView != null && !TextUtils.isEmpty(path) && !path.equals(shownPath) && new File(path).exists()) {
            shownPath = path;
            webView.loadUrl(Uri.fromFile(new File(path)).toString());
        }
    }

    @Override
    public void release() {
        super.release();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
