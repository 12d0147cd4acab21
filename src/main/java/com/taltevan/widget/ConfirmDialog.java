/*
 * Wraps one AlertDialog, built once in the constructor, with a confirm and a cancel button that
 * report to an optional ButtonCallback; show and dismiss both act on that same dialog.
 */
package com.taltevan.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with a confirm and a cancel button, each reported to the ButtonCallback; both
 * close the dialog.
 */
public class ConfirmDialog {

    private final AlertDialog dialog;

    public ConfirmDialog(Context context, String title, String message, String confirmText,
                         String cancelText, final DialogCallbacks.ButtonCallback callback) {
        // AlertDialog closes itself after a positive or negative button's listener runs, so
        // neither listener dismisses it.
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The callback may be null; the buttons then only close the dialog.
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
