/*
 * Installs itself as the default uncaught-exception handler when constructed. On a crash it stores
 * the report in CrashReport.lastReport, writes it to a file named by the time, and then hands the
 * exception to the handler it replaced. getInfo picks the crash file with the greatest name and
 * remembers that name, so each file's text is returned only once.
 */
package com.taltevan.misc.crash;

import com.taltevan.core.MainApp;
import com.taltevan.misc.CrashReport;
import com.taltevan.misc.StringUtil;
import com.taltevan.misc.TimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Catches uncaught exceptions: each crash is written as a report (CrashReport) to the LOG_CRASH
 * directory before the previous handler runs. getInfo() gives the newest report once.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    /**
     * Static, so every instance shares the name of the file getInfo last returned.
     */
    private static String reported = null;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashReporter() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        // Doesn't install itself when a CrashReporter is already the default handler.
        if (!(previous instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        String report = CrashReport.buildExceptionReport(StringUtil.getStackTraceString(e));
        CrashReport.lastReport = report;
        File dir = crashDir();
        if (dir != null) {
            dir.mkdirs();
            // Zero-padded fields from year down to second, so names sort as strings in time order,
            // which getInfo depends on.
            String name = TimeUtil.formatTime(System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss") + ".txt";
            try (FileWriter writer = new FileWriter(new File(dir, name))) {
                writer.write(report);
            } catch (IOException ignored) {
            }
        }
        // Handing on to the replaced handler lets the platform's normal crash handling still run;
        // a CrashReporter is skipped so one can't call another.
        if (previous != null && !(previous instanceof CrashReporter)) {
            previous.uncaughtException(thread, e);
        }
    }

    /** The newest crash report not given before; null when there is none. */
    public synchronized String getInfo() {
        File dir = crashDir();
        File[] files = dir == null ? null : dir.listFiles();
        File newest = null;
        if (files != null) {
            for (File f : files) {
                // Comparing the names as strings finds the latest crash, given the time format
                // used when writing.
                if (f.isFile() && (newest == null || f.getName().compareTo(newest.getName()) > 0)) {
                    newest = f;
                }
            }
        }
        if (newest == null || newest.getName().equals(reported)) {
            return null;
        }
        reported = newest.getName();
        // The size is read once, and the loop reads until the buffer is full or the stream ends.
        byte[] data = new byte[(int) newest.length()];
        try (FileInputStream in = new FileInputStream(newest)) {
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            // Decoding stops at n, so a file that came up short gives only what was read.
            return new String(data, 0, n, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** The list under key, or an empty one. */
    public static ArrayList<String> getValues(Hashtable<String, ArrayList<String>> map, String key) {
        ArrayList<String> values = map == null || key == null ? null : map.get(key);
        // A missing key gives a new empty list, which is not put into the map.
        return values == null ? new ArrayList<String>() : values;
    }

    private static File crashDir() {
        MainApp app = MainApp.getInstance();
        // Until the app and its file utilities exist there is no directory, so nothing is written
        // and getInfo returns null.
        if (app == null || app.getFileUtils() == null) {
            return null;
        }
        return new File(app.getFileUtils().getDirectory("LOG_CRASH"));
    }
}
