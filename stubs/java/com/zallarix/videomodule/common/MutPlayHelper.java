package com.zallarix.videomodule.common;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the maker's short video module (no artifact of it exists): which screens play
 * their videos without sound. PlayVideoView asks it for its own screen.
 */
public final class MutPlayHelper {

    private static final Map<Context, Boolean> MUTED = new WeakHashMap<Context, Boolean>();

    private MutPlayHelper() {
    }

    public static synchronized void setMutPlay(Context context, boolean muted) {
        if (muted) {
            MUTED.put(context, Boolean.TRUE);
        } else {
            MUTED.remove(context);
        }
    }

    public static synchronized boolean isMutPlay(Context context) {
        return MUTED.containsKey(context);
    }
}
