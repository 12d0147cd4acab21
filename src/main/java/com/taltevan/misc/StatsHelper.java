package com.taltevan.misc;

/**
 * Call statistics the server may ask for over a time range (seconds). Nothing is sent anywhere:
 * the count of calls ended inside the range stays in memory and goes to the log.
 */
public class StatsHelper {
    private static int rangeStart = 0;
    private static int rangeEnd = 0;
    private static int callEnds = 0;

    public static synchronized void start() {
        callEnds = 0;
    }

    public static synchronized void setRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
        callEnds = 0;
    }

    public static synchronized void clear() {
        rangeStart = 0;
        rangeEnd = 0;
        callEnds = 0;
    }

    public static synchronized void recordCallEnd() {
        int now = TimeUtil.getServerSeconds();
        if (rangeEnd > rangeStart && now >= rangeStart && now <= rangeEnd) {
            callEnds++;
            TaltevanLog.info("StatsHelper", "calls ended in range: " + callEnds);
        }
    }
}
