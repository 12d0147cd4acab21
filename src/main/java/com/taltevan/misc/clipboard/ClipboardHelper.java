package com.taltevan.misc.clipboard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages to the user (results of copying and other actions), shown as toasts on the main
 * thread from any thread.
 */
public class ClipboardHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, int textRes) {
        showToast(context, context.getString(textRes));
    }

    /** Nothing is shown for an empty text. */
    public static void showToast(final Context context, final String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
