package com.taltevan.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import im.taltevan.R;

/**
 * A wait dialog: a spinner and a text. With a CancelCallback the back key asks it whether to
 * close; without one the back key does nothing. With a timeout (ms) the LoadingDialogCallback is
 * asked when it runs out; a missing callback, or one that returns true, closes the dialog.
 */
public class LoadingDialog extends android.app.Dialog {

    public interface CancelCallback {
        boolean onCancel();
    }

    public interface LoadingDialogCallback {
        boolean onTimeout();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView textView;
    private CancelCallback cancelCallback = null;
    private LoadingDialogCallback timeoutCallback = null;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (isShowing() && (timeoutCallback == null || timeoutCallback.onTimeout())) {
                dismiss();
            }
        }
    };

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_loading_dialog);
        textView = (TextView) findViewById(R.id.loading_text);
        setCanceledOnTouchOutside(false);
    }

    /** A negative style shows the dialog without dimming the screen behind it. */
    public void setStyle(int style) {
        if (style < 0 && getWindow() != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public void setMessage(CharSequence message) {
        textView.setText(message);
    }

    public void show(CharSequence message) {
        show(message, 0, null, null);
    }

    public void show(CharSequence message, CancelCallback cancel) {
        show(message, 0, cancel, null);
    }

    public void show(CharSequence message, long timeoutMs, LoadingDialogCallback timeout) {
        show(message, timeoutMs, null, timeout);
    }

    public void show(CharSequence message, long timeoutMs, CancelCallback cancel, LoadingDialogCallback timeout) {
        setMessage(message);
        cancelCallback = cancel;
        timeoutCallback = timeout;
        handler.removeCallbacks(timeoutTask);
        if (timeoutMs > 0) {
            handler.postDelayed(timeoutTask, timeoutMs);
        }
        show();
    }

    @Override
    public void onBackPressed() {
        if (cancelCallback != null && cancelCallback.onCancel()) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(timeoutTask);
        if (isShowing()) {
            super.dismiss();
        }
    }

    /** Closes the dialog and drops its callbacks. */
    public void release() {
        cancelCallback = null;
        timeoutCallback = null;
        dismiss();
    }
}
