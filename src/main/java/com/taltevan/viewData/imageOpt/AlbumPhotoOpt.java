/*
 * Picker options for a group head flow that never shows editing, the original option or a send
 * button, and that turns auto send on. Each callback first checks that the weakly held activity is
 * still valid and returns at once if not. It then routes to the last activity, to the group head
 * screen from camera or album, or to photo select. The constructor's mode and a fixed 1 go to
 * every group head switch; AlbumVideoOpt has the same routing with 0 in that place.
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

public class AlbumPhotoOpt extends DefaultImageOpt {

    /**
     * Set once by the constructor and passed unchanged into each openModifyGroupHead call.
     */
    private int mode;

    public AlbumPhotoOpt(int mode) {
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
        // Back from the album skips the group head screen and returns to whichever activity came
        // before.
        wrBaseActivity.get().switchToLastActivity();
    }


    @Override
    public void onOpenFile(WeakReference<BaseActivity> wrBaseActivity, String path) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            return;
        }
        // The path argument is not used; only the activity, mode and 1 reach the camera variant.
        ActivitySwitcher.openModifyGroupHeadFromCamera(wrBaseActivity.get(), mode, 1);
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
        // A dismissed preview goes to photo select rather than the group head screen.
        ActivitySwitcher.openPhotoSelect(wrBaseActivity.get());
    }

    @Override
    public void onPreviewFileClick(WeakReference<BaseActivity> wrBaseActivity, String path) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            return;
        }
        ActivitySwitcher.openModifyGroupHeadFromAlbum(wrBaseActivity.get(), mode, 1);

    }

    @Override
    public void onSelectGridItemClick(WeakReference<BaseActivity> wrBaseActivity, String itemId, int position) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            return;
        }
        // The cast needs the item behind itemId to be an ImageItem, or it throws
        // ClassCastException. The item is put in the app-wide PhotoSelectHolder before the switch,
        // so it is already there when the album variant opens.
        ImageItem item = (ImageItem) mediaData.getItem(itemId);
        PhotoSelectHolder holder = MainApp.getInstance().getPhotoSelectHolder();
        holder.setSelectedImage(item);
        ActivitySwitcher.openModifyGroupHeadFromAlbum(wrBaseActivity.get(), mode, 1);
    }

}
