/*
 * Image preview screen driven by the app's photo-select handler. initContent requires intent
 * extras and a handler that is an ImageUiCallback. It then creates a PhotoPreviewView for the
 * requested preview type and starting image index. The preview type is kept so home can report it
 * back through onPreviewBackAction, with a weak reference to this activity. The head menu's first
 * item is hidden.
 */
package com.taltevan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.core.MainApp;
import com.taltevan.misc.AppLog;
import com.taltevan.view.PhotoPreviewView;
import com.taltevan.viewData.imageOpt.BaseImageOpt;
import com.taltevan.viewData.picker.ImageUiCallback;

import java.lang.ref.WeakReference;

public class PhotoPreviewActivity extends BaseActivityWithToolBar {

    private PhotoPreviewView previewView = null;
    /**
     * Set in initContent and reused by onHomeSelected; stays 0 if the content was never built.
     */
    private int previewType;


    @Override
    protected boolean initContent(Bundle savedInstanceState) {

        setReleaseOnSwitchOut(false);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            BaseImageOpt opt = MainApp.getInstance().getPhotoSelectHolder().getHandler();
            if (opt != null && opt instanceof ImageUiCallback) {
                // A missing "preview_type" gives 0, and a missing "image_index" also starts the
                // preview at 0.
                previewType = bundle.getInt("preview_type");
                AppLog.info("preview_dbg", "PhotoPreviewActivity:afterOnCreate:35:mPreviewType=" + previewType);
                int index = bundle.getInt("image_index", 0);
                previewView = PhotoPreviewView.create(this, previewType, index);
                setToolbarContent(previewView);
                return true;
            }
        }
        // Reached when extras are absent, or when the handler is null or of another type.
        return false;
    }

    @Override
    public boolean isHeadMenuEnabled() {
        return true;
    }


    @Override
    public void initHeadMenuButtons() {
        headMenu.setItemVisible(0, false);
    }

    @Override
    public void onHomeSelected() {
        setReleaseOnSwitchOut(true);


        BaseImageOpt opt = MainApp.getInstance().getPhotoSelectHolder().getHandler();
        // Without a callback handler, home only marks the activity for release and it stays open.
        if (opt != null && opt instanceof ImageUiCallback) {
            ImageUiCallback listener = (ImageUiCallback) opt;
            listener.onPreviewBackAction(previewType, new WeakReference<BaseActivity>(this));
            onBackPressed();
        }

    }

    @Override
    protected void onLayoutReady() {
    }


    @Override
    public void onDestroy() {
        // The view is released only if it was built, since initContent may have returned false.
        if (previewView != null) {
            previewView.release();
        }
        previewView = null;
        super.onDestroy();
    }
}
