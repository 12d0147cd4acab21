/*
 * Picker options that send photos into the safe chat through PmRequest messages and use the
 * default builder config. Batch sends and taken-photo sends both register a request on the
 * activity and then show the upload dialog. Back from preview reopens the safe chat with page data
 * built from the shared PhotoSelectHolder, and a dismissed preview reopens the album with this
 * object. A preview file click opens photo edit when the file exists; otherwise it shows a
 * missing-file toast and leaves with release.
 */
package com.taltevan.viewData.imageOpt;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MainApp;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.ActivityChecker;
import com.taltevan.processPM.PmRequest;
import com.taltevan.viewData.mediadata.ImageItem;
import com.taltevan.viewData.picker.ImageSendConfig;
import com.taltevan.viewData.picker.PhotoSendConfig;

import im.taltevan.R;

import java.lang.ref.WeakReference;

public class SafeChatSendImageOpt extends DefaultImageOpt {

    @Override
    protected ImageSendConfig createUiParams() {
        TaltevanLog.info("SafeChatSendImageOpt:initPhotoUIParams");
        return new PhotoSendConfig.PhotoSendBuilder().build();
    }


    @Override
    public void onPreviewBackPressed(WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            TaltevanLog.error("SafeChatSendImageOpt:onAlbumBackActivity");
            return;
        }
        // Page data is built from the shared PhotoSelectHolder at the moment back is pressed.
        ActivitySwitcher.openSafeChat(wrBaseActivity.get(), MainApp.getInstance().getPhotoSelectHolder().buildPageData());
    }

    @Override
    public void onPreviewDismissed(WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            TaltevanLog.error("SafeChatSendImageOpt:onSelectClickItemFirst");
            return;
        }
        ActivitySwitcher.openPhotoAlbum(wrBaseActivity.get(), this);
    }


    @Override
    protected void handleSendSelectedData(WeakReference<BaseActivity> wrBaseActivity) {
        // The batch carries true, the holder's title, the items selected in mediaData and the
        // inherited sendOriginal flag.
        PmRequest msg = PmRequest.createPhotoBatch(true,
                MainApp.getInstance().getPhotoSelectHolder().getTitle(),
                mediaData.getSelectedItems(),
                sendOriginal);
        wrBaseActivity.get().registerProcessMessage(msg);
        showUploadDialog(wrBaseActivity);
    }


    /** The taken photo goes out in the private chat, like handleSendSelectedData. */
    @Override
    protected void sendCurrentImage(WeakReference<BaseActivity> wrBaseActivity) {
        // The taken photo is read as the item at index 0 of mediaData and cast to ImageItem.
        PmRequest msg = PmRequest.createTakePhoto(MainApp.getInstance().getPhotoSelectHolder().getTitle(),
                (ImageItem) mediaData.getItem(0));
        // A null request is skipped, but showUploadDialog runs either way.
        if (msg != null) {
            wrBaseActivity.get().registerProcessMessage(msg);
        }
        showUploadDialog(wrBaseActivity);
    }

    @Override
    public void onPreviewItemRemoved(ImageItem current, WeakReference<BaseActivity> wrBaseActivity) {
        TaltevanLog.info("SafeChatSendImageOpt:onPreviewItemFirst");
        // The safe chat opens first, then this screen is popped, and only then does the base
        // removal handling run. There is no validity check here, so the activity must still be
        // alive.
        ActivitySwitcher.openSafeChat(wrBaseActivity.get(), MainApp.getInstance().getPhotoSelectHolder().buildPageData());
        wrBaseActivity.get().onBackPressed();
        super.onPreviewItemRemoved(current, wrBaseActivity);
    }


    @Override
    public void onPreviewFileClick(WeakReference<BaseActivity> wrBaseActivity, String path) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            TaltevanLog.error("picker_dev", "DefaultImageUIOpt:onPreviewSendBtnClick:48:");
            return;
        }
        // Only a path that mediaData reports as existing reaches the editor, with 0 and 1 as its
        // extra arguments. Otherwise a toast is shown and the activity goes back with release.
        if (mediaData.isFileExists(path)) {
            ActivitySwitcher.openEditPhoto(wrBaseActivity.get(), path, 0, 1);
        } else {
            wrBaseActivity.get().showToast(wrBaseActivity.get().getString2(R.string.file_is_inexist));
            wrBaseActivity.get().backWithRelease();
        }
    }
}
