/*
 * Album picker that depends on the app's photo-select holder. initContent builds the
 * PhotoAlbumView only when the holder's handler is an ImageUiListener; otherwise it returns false
 * without content. The toolbar is hidden. On home, that handler receives this activity through
 * onPreviewBackPressed before the back action runs.
 */
package com.taltevan.activity;

import android.os.Bundle;

import com.taltevan.activity.base.BaseActivityWithToolBar;
import com.taltevan.view.PhotoAlbumView;
import com.taltevan.viewData.imageOpt.BaseImageOpt;
import com.taltevan.viewData.picker.ImageUiListener;

import im.taltevan.R;

import java.lang.ref.WeakReference;

public class PhotoAlbumActivity extends BaseActivityWithToolBar {

    private PhotoAlbumView albumView = null;

    @Override
    protected boolean initContent(Bundle savedInstanceState) {
        BaseImageOpt opt = getMainApp().getPhotoSelectHolder().getHandler();
        // A null handler, or one of another type, leaves the activity without content.
        if (opt != null && opt instanceof ImageUiListener) {
            setReleaseOnSwitchOut(false);
            albumView = PhotoAlbumView.create(this);
            setToolbarContent(albumView);
            setTitle(R.string.album);
            return true;
        } else
            return false;
    }

    @Override
    protected boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public boolean isHeadMenuEnabled() {
        return false;
    }

    @Override
    public void initHeadMenuButtons() {
    }

    @Override
    public void onHomeSelected() {
        setReleaseOnSwitchOut(true);


        BaseImageOpt opt = getMainApp().getPhotoSelectHolder().getHandler();
        // With no listener handler, home only marks the activity for release and it stays open.
        if (opt != null && opt instanceof ImageUiListener) {
            ImageUiListener listener = (ImageUiListener) opt;
            // A weak reference lets the handler reach the activity without keeping it from being
            // collected.
            listener.onPreviewBackPressed(new WeakReference<BaseActivity>(this));
            onBackPressed();
        }

    }

    @Override
    protected void onLayoutReady() {
    }

}
