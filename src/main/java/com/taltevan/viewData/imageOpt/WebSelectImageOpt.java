/*
 * Picker options for choosing one image for the web browser screen, with span count 0, single
 * selection, a done label and no send button. Every callback ends at the browser screen, some
 * after a send, and returns early with a log when the weakly held activity is gone. A camera path
 * is added to mediaData and sent with false, false. A grid selection is sent with true, true.
 * clearSelection is an empty override, so this class never drops a selection.
 */
package com.taltevan.viewData.imageOpt;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MainApp;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.ActivityChecker;
import com.taltevan.viewData.picker.ImageSendConfig;
import com.taltevan.viewData.picker.PhotoSendConfig;

import im.taltevan.R;

import java.lang.ref.WeakReference;

public class WebSelectImageOpt extends DefaultImageOpt {


    @Override
    protected ImageSendConfig createUiParams() {
        TaltevanLog.info("picker_dev", "WebSelectImageOpt:initPhotoUIParams:24:");
        String title = MainApp.getInstance().getResString(R.string.done);
        return new PhotoSendConfig.PhotoSendBuilder()
                .withSpanCount(0)
                .withAllowMultiSelect(false)
                .withShowSelectCount(true)
                .withShowSendButton(false)
                .withSendText(title)
                .build();
    }


    @Override
    public void clearSelection() {

    }

    @Override
    public void onOpenAlbum(WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {

            TaltevanLog.error("picker_dev", "WebSelectImageOpt:onGoToTakePhotoLastActivity:32:");
            return;
        }
        ActivitySwitcher.openWebBroswerDefault(wrBaseActivity.get());
    }


    @Override
    public void onOpenFile(WeakReference<BaseActivity> wrBaseActivity, String path) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            TaltevanLog.info("picker_dev", "WebSelectImageOpt:onGoToTakePhotoNextActivity:42:");
            return;
        }
        // The path is added first so startSendAction includes it; the browser opens only after the
        // send has started.
        mediaData.addPath(path);
        startSendAction(wrBaseActivity.get(), false, false);
        ActivitySwitcher.openWebBroswerDefault(wrBaseActivity.get());
    }


    @Override
    public void onSendFromPreview(WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            TaltevanLog.info("picker_dev", "WebSelectImageOpt:onTakePhotoAndRecordBackActivity:53:");
            return;
        }
        // No send happens here; this callback only returns to the browser.
        ActivitySwitcher.openWebBroswerDefault(wrBaseActivity.get());
    }


    @Override
    protected void handleSendSelectedData(WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            TaltevanLog.info("picker_dev", "RemarkUploadImageOpt:handleSendSelectedData:57:");
            return;
        }
        // clearSelection is empty here, so the picked photos stay selected for the upload. Unlike
        // the other options in this package, the send here passes true, true; the switch and back
        // press follow.
        clearSelection();
        startSendAction(wrBaseActivity.get(), true, true);
        ActivitySwitcher.openWebBroswerDefault(wrBaseActivity.get());
        wrBaseActivity.get().onBackPressed();
    }


    /**
     * A dismissed preview also goes straight back to the browser and sends nothing.
     */
    @Override
    public void onPreviewDismissed(WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            TaltevanLog.info("picker_dev", "RemarkUploadImageOpt:onSelectClickItemFirst:76:");
            return;
        }
        ActivitySwitcher.openWebBroswerDefault(wrBaseActivity.get());
    }

}
