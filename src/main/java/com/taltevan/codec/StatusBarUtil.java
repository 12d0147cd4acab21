package com.taltevan.codec;

import android.content.res.Resources;

/**
 * Status bar measures.
 */
public class StatusBarUtil {

    /** The status bar height in pixels, 0 when the system does not say. */
    public static int getStatusBarHeight(Resources resources) {
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
