/*
 * Tells whether a package is installed by asking the package manager for that package's info.
 */
package com.taltevan.misc;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
