/*
 * Reads the app's version name and code from the package manager, and the device's SDK level. Both
 * package reads go through info, which returns null when the lookup fails, so the getters fall
 * back to an empty name or 0.
 */
package com.taltevan.misc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The app's version from its package, and the system's.
 */
public class AppVersion {

    public static String getVersionName(Context context) {
        PackageInfo info = info(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = info(context);
        return info == null ? 0 : info.versionCode;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    private static PackageInfo info(Context context) {
        try {
            // Flags 0 asks only for the basic package fields, which include both version values.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
