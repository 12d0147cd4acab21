package com.taltevan.misc;

import android.app.KeyguardManager;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.taltevan.core.MainApp;

/**
 * Whether the screen is on (as the service hears from the system) and whether it is locked. The
 * service registers it on the system settings.
 */
public class SettingsObserver extends ContentObserver {
    public SettingsObserver() {
        super(new Handler(Looper.getMainLooper()));
    }

    private volatile boolean screenOn = true;

    public void setScreenOn(boolean on) {
        screenOn = on;
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    public boolean isScreenLocked() {
        MainApp app = MainApp.getInstance();
        KeyguardManager km = app == null ? null : (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        return !screenOn || (km != null && km.isKeyguardLocked());
    }
}
