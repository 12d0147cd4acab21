package com.taltevan.misc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import im.taltevan.R;

/**
 * The app's shortcut on the home screen (pinned shortcuts, Android 8 and later).
 */
public class ShortcutUtil {
    private static final String ID = "launcher";

    private static ShortcutManager manager(Context context) {
        return Build.VERSION.SDK_INT >= 26 ? context.getSystemService(ShortcutManager.class) : null;
    }

    /** A pinned shortcut with this label. */
    public static boolean hasShortcut(Context context, String label) {
        return hasShortcutForIntent(context, label, null);
    }

    /** A pinned shortcut with this label, that opens this intent's component when one is given. */
    public static boolean hasShortcutForIntent(Context context, String label, Intent intent) {
        ShortcutManager sm = manager(context);
        if (sm == null) {
            return false;
        }
        for (ShortcutInfo info : sm.getPinnedShortcuts()) {
            boolean sameLabel = label != null && info.getShortLabel() != null && label.contentEquals(info.getShortLabel());
            boolean sameTarget = intent == null || intent.getComponent() == null || (info.getIntent() != null
                    && intent.getComponent().equals(info.getIntent().getComponent()));
            if (sameLabel && sameTarget) {
                return true;
            }
        }
        return false;
    }

    /** The shortcut this class pins. */
    public static boolean hasLauncherShortcut(Context context) {
        ShortcutManager sm = manager(context);
        if (sm == null) {
            return false;
        }
        for (ShortcutInfo info : sm.getPinnedShortcuts()) {
            if (ID.equals(info.getId())) {
                return true;
            }
        }
        return false;
    }

    /** Asks the launcher to pin a shortcut that starts the package's launch activity. */
    public static void createShortcut(Context context, String packageName) {
        ShortcutManager sm = manager(context);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (sm == null || launch == null || !sm.isRequestPinShortcutSupported()) {
            return;
        }
        launch.setAction(Intent.ACTION_MAIN);
        ShortcutInfo info = new ShortcutInfo.Builder(context, ID)
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(Icon.createWithResource(context, context.getApplicationInfo().icon))
                .setIntent(launch)
                .build();
        sm.requestPinShortcut(info, null);
    }
}
