/*
 * Keeps a non-cancelable progress dialog in step with a download's percent and shows the failure
 * dialog or toast. progressDialog and progressBar are set together by showProgress and cleared
 * together by closeProgress. The paused flag stops setProgress from reopening the dialog. The last
 * percent is kept in progress, so a reopened dialog starts where it left off.
 */
package com.taltevan.widget;

import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.taltevan.activity.BaseActivity;
import com.taltevan.processPM.FileTransferMessage;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

/**
 * The login screen's dialogs for a forced update: the download's progress, which the first
 * setProgress shows, and the failure. While the screen is away the progress is paused (hidden)
 * and comes back on resume. Retrying asks the service for the forced update again.
 */
public class UpdateDialogHelper {

    private final BaseActivity activity;
    private Dialog progressDialog = null;
    private ProgressBar progressBar = null;
    private boolean paused = false;
    /**
     * Last percent reported, against the bar's max of 100.
     */
    private int progress = 0;

    public UpdateDialogHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public void setProgress(int percent) {
        // Stored even while paused, so resumeProgress rebuilds the bar at this value.
        progress = percent;
        // The first report opens the dialog; while paused only the value is kept.
        if (progressDialog == null && !paused) {
            showProgress();
        }
        if (progressBar != null) {
            progressBar.setProgress(percent);
        }
    }

    private void showProgress() {
        // The horizontal style gives a determinate bar that shows setProgress values.
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress(progress);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        progressDialog = new Dialog.DialogBuilder(activity)
                .setMessage(R.string.downloading_update)
                .setContentView(progressBar)
                .show();
        // Not cancelable, so the back key cannot close it while the download runs.
        progressDialog.setCancelable(false);
    }

    public boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public boolean isProgressPaused() {
        return paused;
    }

    public void pauseProgress() {
        paused = true;
        closeProgress();
    }

    public void resumeProgress() {
        paused = false;
        // Builds a fresh dialog on each call, starting from the stored percent.
        showProgress();
    }

    public void dismissProgress() {
        // Unlike pauseProgress, this clears paused, so a later setProgress may open the dialog
        // again.
        paused = false;
        closeProgress();
    }

    private void closeProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Both are cleared even when no dialog exists, so isProgressShowing turns false and
        // setProgress knows to rebuild.
        progressDialog = null;
        progressBar = null;
    }

    /** Says the download failed; with retry a button asks for the forced update again. */
    public void showFailDialog(boolean retry) {
        Dialog.DialogBuilder builder = new Dialog.DialogBuilder(activity)
                .setMessage(R.string.new_version_fail_to_download)
                .setNegativeButton(R.string.cancel);
        if (retry) {
            builder.setPositiveButton(R.string.widget_retry, new Dialog.ButtonClickListener() {
                @Override
                public boolean onClick(Dialog dialog) {
                    // Registers FileTransferMessage.create(5) with the activity, which is how the
                    // retry button asks for the forced update again.
                    activity.registerProcessMessage(FileTransferMessage.create(5));
                    return true;
                }
            });
        }
        builder.show();
    }

    public void showFailToast() {
        activity.showToastRes(R.string.new_version_fail_to_download);
    }
}
