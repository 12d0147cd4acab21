/*
 * The four level methods all pass to write, which finds the file lazily through getLogFile and
 * appends one timestamped line. The file is opened and closed for every line. Both methods are
 * synchronized on the class, so lines from different threads don't interleave.
 */
package com.taltevan.misc;

import com.taltevan.core.MainApp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines to log/taltevan.log in the app's files directory. Lines logged before the app
 * exists are dropped.
 */
public class FileLogger {
    /**
     * Cached once made; it stays null while MainApp has no instance, so each later call tries
     * again.
     */
    private static File logFile = null;

    public static void info(String tag, String msg) {
        write("I", tag, msg);
    }

    public static void debug(String tag, String msg) {
        write("D", tag, msg);
    }

    public static void warn(String tag, String msg) {
        write("W", tag, msg);
    }

    public static void error(String tag, String msg) {
        write("E", tag, msg);
    }

    /** The log file, or null before the app exists. */
    public static synchronized File getLogFile() {
        if (logFile == null && MainApp.getInstance() != null) {
            File dir = new File(MainApp.getInstance().getFilesDir(), "log");
            dir.mkdirs();
            logFile = new File(dir, "taltevan.log");
        }
        return logFile;
    }

    private static synchronized void write(String level, String tag, String msg) {
        File file = getLogFile();
        if (file == null) {
            return;
        }
        // A line looks like the timestamp followed by "E Net : timeout".
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Opened in append mode, so earlier lines are kept. A failure is logged to logcat only and
        // never reaches the caller.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + level + " " + tag + " : " + msg + "\n");
        } catch (IOException e) {
            android.util.Log.w("taltevan", "log file: " + e);
        }
    }
}
