package com.taltevan.misc;

import android.app.KeyguardManager;
import android.content.Context;

import com.taltevan.core.MainApp;

/**
 * Whether the screen is on (as the service hears from the system) and whether it is locked.
 */
public class SettingsObserver {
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
