/*
 * Picker options for choosing a single image for the friend remark screen, with span count 0, one
 * selection, a done label and no send button. Every route ends at the modify friend remark name
 * screen, except back from preview, which returns to the last activity. This class never clears
 * the selection. A camera path and a grid selection both go through startSendAction with false,
 * false before the switch. Each callback returns early when the weakly held activity is gone, and
 * most log at info level first.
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

public class RemarkUploadImageOpt extends DefaultImageOpt {


    @Override
    protected ImageSendConfig createUiParams() {
        String title = MainApp.getInstance().getResString(R.string.done);
        return new PhotoSendConfig.PhotoSendBuilder()
                .withSpanCount(0)
                .withSendText(title)
                .withShowSelectCount(true)
                .withShowSendButton(false)
                .withAllowMultiSelect(false)
                .build();
    }


    @Override
    public void onPreviewBackPressed(WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            return;
        }
        // Back from preview returns to the previous activity, not to the remark screen, and starts
        // no send.
        wrBaseActivity.get().switchToLastActivity();
    }


    @Override
    public void clearSelection() {

    }

    @Override
    public void onOpenAlbum(WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            TaltevanLog.info("picker_dev", "RemarkUploadImageOpt:onGoToTakePhotoLastActivity:43:");
            return;
        }
        ActivitySwitcher.openModifyFriendRemarkName(wrBaseActivity.get());
    }

    @Override
    public void onOpenFile(WeakReference<BaseActivity> wrBaseActivity, String path) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            TaltevanLog.info("picker_dev", "RemarkUploadImageOpt:onGoToTakePhotoNextActivity:51:");
            return;
        }
        // The camera path is added to mediaData first, so startSendAction includes it; the remark
        // screen opens only after the send has started.
        mediaData.addPath(path);
        startSendAction(wrBaseActivity.get(), false, false);
        ActivitySwitcher.openModifyFriendRemarkName(wrBaseActivity.get());
    }


    @Override
    protected void handleSendSelectedData(WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            TaltevanLog.info("picker_dev", "RemarkUploadImageOpt:handleSendSelectedData:64:");
            return;
        }
        // clearSelection is empty here, so the picked photos stay selected for the upload and the
        // remark grid. The send starts, then the screen switches to remark. The picker is popped last.
        clearSelection();
        startSendAction(wrBaseActivity.get(), false, false);
        ActivitySwitcher.openModifyFriendRemarkName(wrBaseActivity.get());
        wrBaseActivity.get().onBackPressed();
    }


    @Override
    public void onPreviewDismissed(WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            TaltevanLog.info("picker_dev", "RemarkUploadImageOpt:onSelectClickItemFirst:77:");
            return;
        }
        // A dismissed preview goes straight to the remark screen and sends nothing.
        ActivitySwitcher.openModifyFriendRemarkName(wrBaseActivity.get());
    }


}
