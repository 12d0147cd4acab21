/*
 * Shows a floating TextView over other apps while a remote client drives it through the
 * FloatManager binder: setEnabled adds or removes the overlay window, setTag sets its text, and
 * registerListener stores the callback a tap invokes. Binder calls can arrive off the main thread,
 * so view changes are posted to the main looper, while shown tracks whether the view is attached.
 */
package com.taltevan.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.taltevan.misc.TaltevanLog;

/**
 * The floating call button shown over other screens during a voice call (bound by
 * RealTimeVoiceMgr through FloatManager): it shows the call time given by setTag, and a tap calls
 * the registered listener, which brings the call screen back.
 */
public class FloatButtonService extends Service {
    /**
     * Binder methods run on binder threads; setTag and setEnabled post through this handler
     * because views may only be changed on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private TextView button;
    private FloatListener listener;
    /**
     * True while button is attached to the window manager; show uses it to avoid adding twice or
     * removing a view that was never added.
     */
    private boolean shown;

    private final FloatManager.Stub binder = new FloatManager.Stub() {
        @Override
        public void setTag(final String tag) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (button != null) {
                        button.setText(tag);
                    }
                }
            });
        }

        @Override
        public void registerListener(FloatListener floatListener) {
            // Stored without posting; a later registration replaces this one.
            listener = floatListener;
        }

        @Override
        public void setEnabled(final boolean enabled) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    show(enabled);
                }
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        button = new TextView(this);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (listener != null) {
                        // A RemoteException here means the listener's process is gone; the tap is
                        // only logged.
                        listener.onFloatUpdate();
                    }
                } catch (RemoteException e) {
                    TaltevanLog.error("FloatButtonService", e);
                }
            }
        });
    }

    private void show(boolean enabled) {
        WindowManager windows = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (enabled == shown || windows == null) {
            return;
        }
        try {
            if (enabled) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                                : WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.TOP | Gravity.END;
                windows.addView(button, params);
            } else {
                windows.removeView(button);
            }
            // Set only after the window call succeeds, so a refused overlay leaves shown false and
            // a later setEnabled(true) tries again.
            shown = enabled;
        } catch (RuntimeException e) {
            // no permission to draw over other apps
            TaltevanLog.error("FloatButtonService", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Removes the overlay before the service ends, so the window manager does not keep the
        // view.
        show(false);
        super.onDestroy();
    }
}
