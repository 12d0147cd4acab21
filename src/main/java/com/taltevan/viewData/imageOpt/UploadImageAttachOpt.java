/*
 * Picker options for uploading an image attachment and returning to the web browser screen. The
 * limits come from the app's common data each time the config is built. The config also carries an
 * over-limit message, upload and preview labels, and single selection. Selected or taken images
 * are kept through saveSelection before the flow returns to the browser, and only the batch path
 * also releases mediaData. Back from preview is switched on an operation code, and the shared
 * PhotoSelectHolder is reset on the paths that leave the picker.
 */
package com.taltevan.viewData.imageOpt;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MainApp;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.ActivityChecker;
import com.taltevan.objmgr.channel.PhotoSelectHolder;
import com.taltevan.viewData.mediadata.ImageItem;
import com.taltevan.viewData.picker.ImageSendConfig;
import com.taltevan.viewData.picker.PhotoSendConfig;

import im.taltevan.R;

import java.lang.ref.WeakReference;

public class UploadImageAttachOpt extends DefaultImageOpt {


    @Override
    protected ImageSendConfig createUiParams() {
        // Both the max count and the max file size are read afresh on every createUiParams call,
        // so a changed value in common data applies to the next config.
        int maxCount = MainApp.getInstance().getCommonData().getMaxCount();
        String title = MainApp.getInstance().getResString(R.string.file_count_over_limit);
        String sure = MainApp.getInstance().getResString(R.string.upload);
        String ok = MainApp.getInstance().getResString(R.string.preview);
        long maxFileSize = MainApp.getInstance().getCommonData().getMaxFileSize();
        return new PhotoSendConfig.PhotoSendBuilder()
                .withPreviewText(ok)
                .withMaxUploadMessage(title)
                .withShowSelectCount(true)
                .withShowSendButton(false)
                .withAllowMultiSelect(false)
                .withSendText(sure)
                .withMaxFileSize(maxFileSize)
                .withMaxCount(maxCount)
                .build();
    }

    @Override
    public void onPreviewBackAction(int operation, WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            TaltevanLog.info("picker_dev", "UploadImageAttachOpt:onPreviewBackActivity:37:");
            return;
        }
        // Code 0 reopens the album with this object, 2 resets the holder and returns to the
        // browser, 3 returns to the chat, and any other code opens photo select.
        switch (operation) {
            case 0: {
                ActivitySwitcher.openPhotoAlbum(wrBaseActivity.get(), this);
                break;
            }
            case 2: {
                MainApp.getInstance().getPhotoSelectHolder().reset();
                ActivitySwitcher.openWebBroswerDefault(wrBaseActivity.get());

                break;
            }
            case 3: {
                PhotoSelectHolder holder = MainApp.getInstance().getPhotoSelectHolder();
                // The title and subtitle are read before holder.reset(), which runs only after
                // the chat switch has used them.
                String title = holder.getTitleAndSubtitle()[0];
                String subTitle = holder.getTitleAndSubtitle()[1];
                ActivitySwitcher.switchToChatActivity(wrBaseActivity.get(), title, subTitle);
                holder.reset();
                break;
            }
            default:
                ActivitySwitcher.openPhotoSelect(wrBaseActivity.get());
                break;
        }
    }

    @Override
    public void onOpenAlbum(WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            return;
        }
        // Back from the album returns to the browser rather than to the previous activity.
        ActivitySwitcher.openWebBroswerDefault(wrBaseActivity.get());
    }


    @Override
    public void onOpenFile(WeakReference<BaseActivity> wrBaseActivity, String path) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            return;
        }
        // The captured path is not used; a camera result leads to the type two preview instead of
        // an upload.
        ActivitySwitcher.openPhotoPreviewTypeTwo(wrBaseActivity.get());
    }


    @Override
    public void onSendFromPreview(WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            return;
        }
        ActivitySwitcher.openWebBroswerDefault(wrBaseActivity.get());
    }

    @Override
    protected void handleSendSelectedData(WeakReference<BaseActivity> wrBaseActivity) {
        // saveSelection reads the selection while mediaData still holds it, and release runs after
        // that; the browser opens last.
        saveSelection(wrBaseActivity.get());
        mediaData.release();
        ActivitySwitcher.openWebBroswerDefault(wrBaseActivity.get());
    }

    @Override
    protected void sendCurrentImage(WeakReference<BaseActivity> wrBaseActivity) {
        // Unlike the batch path, mediaData is not released here.
        saveSelection(wrBaseActivity.get());
        ActivitySwitcher.openWebBroswerDefault(wrBaseActivity.get());
    }

    @Override
    public void onPreviewItemRemoved(ImageItem current, WeakReference<BaseActivity> wrBaseActivity) {
        // The base handling runs before backWithRelease. There is no validity check here, so the
        // activity must still be alive.
        super.onPreviewItemRemoved(current, wrBaseActivity);
        wrBaseActivity.get().backWithRelease();
    }

}
