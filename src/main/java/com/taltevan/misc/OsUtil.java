package com.taltevan.misc;

import android.os.Build;

public class OsUtil {
    /** The Android release, e.g. "14". */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
