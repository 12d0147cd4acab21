package com.taltevan.misc;

/**
 * Logs how long a named action took, from begin to end.
 */
public class ActionTimer {
    private static String action = null;
    private static long start = 0;

    public static synchronized void begin(String name) {
        action = name;
        start = System.currentTimeMillis();
    }

    public static synchronized void end() {
        if (action != null) {
            TaltevanLog.info("ActionTimer", action + " took " + (System.currentTimeMillis() - start) + " ms");
            action = null;
        }
    }
}
