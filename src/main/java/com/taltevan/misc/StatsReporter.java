package com.taltevan.misc;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage statistics: counts events by code while enabled. Nothing is sent anywhere; flush() writes
 * the counts to the log and starts over.
 */
public class StatsReporter {
    private static final HashMap<Integer, Integer> counts = new HashMap<>();
    private static boolean enabled = true;
    private static int appId = 0;
    private static String userId = "";

    public static synchronized void init(Context context, int id) {
        appId = id;
        counts.clear();
    }

    public static synchronized void setEnabled(boolean on) {
        enabled = on;
    }

    /** Starts a session: the counts begin at zero. */
    public static synchronized void start() {
        counts.clear();
    }

    public static synchronized void setUserId(String id) {
        userId = id == null ? "" : id;
    }

    public static synchronized void report(int code, int flag) {
        if (!enabled) {
            return;
        }
        Integer count = counts.get(code);
        counts.put(code, count == null ? 1 : count + 1);
    }

    /** An event with a label and a time; counted under its code. */
    public static void report(int code, int flag, String label, long time) {
        report(code, flag);
    }

    public static synchronized void flush() {
        if (counts.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder("stats app=" + appId + " user=" + userId);
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            sb.append(' ').append(e.getKey()).append('=').append(e.getValue());
        }
        TaltevanLog.info("StatsReporter", sb.toString());
        counts.clear();
    }
}
