/*
 * Picker options for attaching one image to a violation report, with a done label, a select count,
 * single selection and no send button. Every route ends at the report violation screen, except
 * back from preview, which returns to the last activity. A camera path and a grid selection are
 * both sent through startSendAction with false, false before the switch. Sending from preview or
 * dismissing it only switches screens. Most callbacks log at info level before returning early on
 * an invalid activity.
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

public class ReportViolationImageOpt extends DefaultImageOpt {


    @Override
    protected ImageSendConfig createUiParams() {
        String title = MainApp.getInstance().getResString(R.string.done);
        return new PhotoSendConfig.PhotoSendBuilder()
                .withSendText(title)
                .withShowSelectCount(true)
                .withAllowMultiSelect(false)
                .withShowSendButton(false)
                .build();
    }


    @Override
    public void onPreviewBackPressed(WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            return;
        }
        // Back from preview returns to the previous activity without sending.
        wrBaseActivity.get().switchToLastActivity();
    }


    @Override
    public void clearSelection() {

    }

    @Override
    public void onOpenAlbum(WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            TaltevanLog.info("picker_dev", "ReportViolationImageOpt:onGoToTakePhotoLastActivity:34:");
            return;
        }
        ActivitySwitcher.openReportViolation(wrBaseActivity.get());
    }


    @Override
    public void onOpenFile(WeakReference<BaseActivity> wrBaseActivity, String path) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            TaltevanLog.info("picker_dev", "ReportViolationImageOpt:onGoToTakePhotoNextActivity:44:");
            return;
        }
        // The path goes into mediaData before startSendAction, so the captured photo is part of
        // the send; the report screen opens afterwards.
        mediaData.addPath(path);
        startSendAction(wrBaseActivity.get(), false, false);
        ActivitySwitcher.openReportViolation(wrBaseActivity.get());
    }


    @Override
    public void onSendFromPreview(WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            TaltevanLog.info("picker_dev", "ReportViolationImageOpt:onTakePhotoAndRecordBackActivity:55:");
            return;
        }
        // Unlike the camera and selection paths, this one starts no send and only returns to the
        // report screen.
        ActivitySwitcher.openReportViolation(wrBaseActivity.get());
    }


    @Override
    protected void handleSendSelectedData(WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            TaltevanLog.info("picker_dev", "ReportViolationImageOpt:handleSendSelectedData:64:");
            return;
        }
        // clearSelection is empty here, so the picked photos stay selected for the upload. The
        // switch and onBackPressed come last.
        clearSelection();
        startSendAction(wrBaseActivity.get(), false, false);
        ActivitySwitcher.openReportViolation(wrBaseActivity.get());
        wrBaseActivity.get().onBackPressed();
    }


    @Override
    public void onPreviewDismissed(WeakReference<BaseActivity> wrBaseActivity) {
        if (ActivityChecker.isInvalid(wrBaseActivity)) {
            TaltevanLog.info("picker_dev", "ReportViolationImageOpt:onSelectClickItemFirst:85:");
            return;
        }
        // A dismissed preview also returns straight to the report screen without sending.
        ActivitySwitcher.openReportViolation(wrBaseActivity.get());
    }


}
