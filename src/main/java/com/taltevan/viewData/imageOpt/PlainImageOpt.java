/*
 * Picker options for changing the user's own head, with the same config as the album options: auto
 * send, and no edit, original option or send button. Every callback returns at once on an invalid
 * activity. Camera and album picks open the modify-my-head screens, which take only the activity.
 * Back from the album returns to the last activity, and a dismissed preview opens photo select.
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

public class PlainImageOpt extends DefaultImageOpt {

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
        // The captured path is not passed on; the camera variant gets only the activity.
        ActivitySwitcher.openModifyMyHeadFromCamera(wrBaseActivity.get());
    }

    @Override
    public void onSendFromPreview(WeakReference<BaseActivity> wrBaseActivity) {
        // Adds nothing to the DefaultImageOpt behavior it calls.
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
        // A preview file click opens the album variant directly and does not touch
        // PhotoSelectHolder.
        ActivitySwitcher.openModifyMyHeadFromAlbum(wrBaseActivity.get());

    }

    @Override
    public void onSelectGridItemClick(WeakReference<BaseActivity> wrBaseActivity, String itemId, int position) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            return;
        }
        // The cast needs an ImageItem behind itemId. The item goes into the app-wide
        // PhotoSelectHolder before the album variant of the head screen opens, the same handoff
        // the album options use.
        ImageItem item = (ImageItem) mediaData.getItem(itemId);
        PhotoSelectHolder holder = MainApp.getInstance().getPhotoSelectHolder();
        holder.setSelectedImage(item);
        ActivitySwitcher.openModifyMyHeadFromAlbum(wrBaseActivity.get());
    }

}
