package com.taltevan.widget.modifyselfhead.clipwindow;

import android.content.Context;

/** Screen measures for the clip and edit windows. */
public final class ClipWindowUtils {

    private ClipWindowUtils() {
    }

    /** The status bar's height in pixels, 0 where the system names none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
