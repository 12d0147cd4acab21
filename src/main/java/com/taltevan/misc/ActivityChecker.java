package com.taltevan.misc;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Whether an activity held weakly can still be used.
 */
public class ActivityChecker {

    /** True when the activity is gone, finishing or destroyed. */
    public static boolean isInvalid(WeakReference<? extends Activity> ref) {
        Activity activity = ref == null ? null : ref.get();
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
