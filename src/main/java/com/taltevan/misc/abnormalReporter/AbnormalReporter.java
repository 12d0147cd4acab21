package com.taltevan.misc.abnormalReporter;

import android.content.Context;

import com.taltevan.misc.TaltevanLog;

/**
 * Notes abnormal events (such as an image that can't be shown) in the log while enabled. Nothing
 * is sent anywhere.
 */
public class AbnormalReporter {
    private static AbnormalReporter instance = new AbnormalReporter();
    private static boolean enabled = false;
    private int imageCount = 0;

    public static void init(Context context) {
        instance = new AbnormalReporter();
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static AbnormalReporter getInstance() {
        return instance;
    }

    public synchronized void reportImage() {
        if (enabled) {
            imageCount++;
            TaltevanLog.warn("AbnormalReporter", "abnormal image #" + imageCount);
        }
    }
}
