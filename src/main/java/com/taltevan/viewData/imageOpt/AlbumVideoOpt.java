/*
 * Picker options with the same config and routing as AlbumPhotoOpt: auto send, no edit, no
 * original option and no send button. Every callback returns early on an invalid activity. Camera
 * and album picks open the group head screen with the constructor's mode and a fixed 0, where
 * AlbumPhotoOpt passes 1. Back from the album returns to the last activity, and a dismissed
 * preview opens photo select.
 */
package com.taltevan.viewData.imageOpt;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MainApp;
import com.taltevan.misc.ActivityChecker;
import com.taltevan.objmgr.channel.PhotoSelectHolder;
import com.taltevan.viewData.mediadata.ImageItem;
import com.taltevan.viewData.picker.ImageSendConfig;
import com.taltevan.viewData.picker.PhotoSendConfig;

import java.lang.ref.WeakReference;

public class AlbumVideoOpt extends DefaultImageOpt {


    /**
     * Fixed at construction and handed unchanged to both group head switches.
     */
    private int mode;

    public AlbumVideoOpt(int mode) {
        this.mode = mode;
    }

    @Override
    protected ImageSendConfig createUiParams() {
        return new PhotoSendConfig.PhotoSendBuilder()
                .withShowEdit(false)
                .withAutoSend(true)
                .withShowOriginalOption(false)
                .withShowSendButton(false)
                .build();
    }

    @Override
    public void onOpenAlbum(WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            return;
        }
        wrBaseActivity.get().switchToLastActivity();
    }


    @Override
    public void onOpenFile(WeakReference<BaseActivity> wrBaseActivity, String path) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            return;
        }
        // The captured path is dropped; the camera variant receives only the activity, mode and 0.
        ActivitySwitcher.openModifyGroupHeadFromCamera(wrBaseActivity.get(), mode, 0);
    }

    @Override
    public void onSendFromPreview(WeakReference<BaseActivity> wrBaseActivity) {
        super.onSendFromPreview(wrBaseActivity);
    }

    @Override
    public void onPreviewDismissed(WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            return;
        }
        ActivitySwitcher.openPhotoSelect(wrBaseActivity.get());
    }

    @Override
    public void onPreviewFileClick(WeakReference<BaseActivity> wrBaseActivity, String path) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            return;
        }
        // Clicking a file in preview opens the album variant without storing anything in
        // PhotoSelectHolder, unlike the grid click.
        ActivitySwitcher.openModifyGroupHeadFromAlbum(wrBaseActivity.get(), mode, 0);
    }

    @Override
    public void onSelectGridItemClick(WeakReference<BaseActivity> wrBaseActivity, String itemId, int position) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            return;
        }
        // Needs an ImageItem behind itemId for the cast. The item is stored in the shared
        // PhotoSelectHolder before the album variant of the group head screen opens.
        ImageItem item = (ImageItem) mediaData.getItem(itemId);
        PhotoSelectHolder holder = MainApp.getInstance().getPhotoSelectHolder();
        holder.setSelectedImage(item);
        ActivitySwitcher.openModifyGroupHeadFromAlbum(wrBaseActivity.get(), mode, 0);
    }

}
