/*
 * Picker options for a preview whose item-removed callback produces a QR code result instead of a
 * send; the config sets a done title and auto send, and turns off editing, forced original and the
 * original choice.
 */
package com.taltevan.viewData.imageOpt;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MainApp;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.ActivityChecker;
import com.taltevan.processPM.QrCodeResultPM;
import com.taltevan.viewData.mediadata.ImageItem;
import com.taltevan.viewData.picker.ImageSendConfig;
import com.taltevan.viewData.picker.PhotoSendConfig;

import im.taltevan.R;

import java.lang.ref.WeakReference;

public class PhotoPreviewOpt extends DefaultImageOpt {


    @Override
    protected ImageSendConfig createUiParams() {
        String title = MainApp.getInstance().getResString(R.string.done);
        return new PhotoSendConfig.PhotoSendBuilder()
                .withShowEdit(false)
                .withForceOriginal(false)
                .withTitle(title)
                .withAutoSend(true)
                .withShowOriginalOption(false)
                .build();
    }

    @Override
    public void onPreviewItemRemoved(ImageItem current, WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            return;
        }
        // With no current item, the user sees an image error toast, the activity goes back with
        // release and then the base handling runs. With an item, its media path goes to
        // QrCodeResultPM.createWithFirst and is registered on the activity, and the base handling
        // is not called.
        if (current == null) {
            TaltevanLog.error("qrcode", "PhotoPreviewView currentItem null");
            wrBaseActivity.get().showToastRes(R.string.image_info_error);
            wrBaseActivity.get().backWithRelease();
            super.onPreviewItemRemoved(current, wrBaseActivity);
        } else {
            wrBaseActivity.get().registerProcessMessage(QrCodeResultPM.createWithFirst(current.getMediaPath()));

        }
    }
}
