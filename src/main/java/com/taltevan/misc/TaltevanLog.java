/*
 * Routes app log messages to one of three sinks chosen by two private flags. Both flags start
 * false, so calls reach the last branch: an optional file write through FileLogger, then logcat.
 * Two-argument forms join tag and message as "tag : msg" for xlog, the external logger and logcat,
 * but hand them to FileLogger separately. Helpers build short stack listings from the current
 * thread and feed them into error.
 */
package com.taltevan.misc;

import android.annotation.SuppressLint;

import com.external.logger.ExternalLogger;
import com.tencent.mars.xlog.Log;

/**
 * Sends each message to exactly one backend: xlog, then the external logger, otherwise the file
 * log (if enabled) plus logcat. Every message goes out under the fixed tag "taltevan".
 */
public class TaltevanLog {
    private static boolean useXlog = false;
    /**
     * Public so callers can switch file output at runtime. It is read only in the fallback branch
     * of each method, so it has no effect while xlog or the external logger is selected.
     */
    public static boolean fileLogEnabled = true;//是否记录日志到文件
    private static boolean useExternalLogger = false;

    public static void wtf(String tag, String msg) {
    }

    public static void verbose(String tag, String msg) {
    }

    public static void trace(String tag, String msg) {
    }

    public static void info(String tag, String msg) {
        if (useXlog) {
            Log.i("taltevan", tag + " : " + msg);
        } else if (useExternalLogger) {
            ExternalLogger.info("taltevan", tag + " : " + msg);
        } else {
            if (true == fileLogEnabled) {
                FileLogger.info(tag, msg);
            }
            android.util.Log.i("taltevan", tag + " : " + msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (useXlog) {
            Log.d("taltevan", tag + " : " + msg);
        } else if (useExternalLogger) {
            ExternalLogger.debug("taltevan", tag + " : " + msg);
        } else {
            if (true == fileLogEnabled) {
                FileLogger.debug(tag, msg);
            }
            android.util.Log.d("taltevan", tag + " : " + msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (useXlog) {
            Log.w("taltevan", tag + " : " + msg);
        } else if (useExternalLogger) {
            ExternalLogger.warn("taltevan", tag + " : " + msg);
        } else {
            if (true == fileLogEnabled) {
                FileLogger.warn(tag, msg);
            }
            android.util.Log.w("taltevan", tag + " : " + msg);
        }
    }

    public static void warn(String tag, Throwable cause) {
    }

    public static void error(String tag, String msg) {
        if (useXlog) {
            Log.e("taltevan", tag + " : " + msg);
        } else if (useExternalLogger) {
            ExternalLogger.error("taltevan", tag + " : " + msg);
        } else {
            if (true == fileLogEnabled) {
                FileLogger.error(tag, msg);
            }
            android.util.Log.e("taltevan", tag + " : " + msg);
        }
    }

    public static void error(String tag, Throwable cause) {
        // The stack trace text is cut with StringUtil.truncateLines at a limit of 10 before it
        // reaches any sink.
        String traceString = StringUtil.truncateLines(StringUtil.getStackTraceString(cause), 10);
        if (useXlog) {
            Log.e("taltevan", tag + " : " + traceString);
        } else if (useExternalLogger) {
            ExternalLogger.error("taltevan", tag + " : " + traceString);
        } else {
            if (true == fileLogEnabled) {
                FileLogger.error(tag, traceString);
            }
            android.util.Log.e("taltevan", tag + " : " + traceString);
        }
    }

    public static void verbose(String msg) {
    }

    public static void info(String msg) {
        if (useXlog) {
            Log.i("taltevan", msg);
        } else if (useExternalLogger) {
            ExternalLogger.info("taltevan", msg);
        } else {
            if (true == fileLogEnabled) {
                // FileLogger receives an empty tag here, while logcat gets the bare message
                // without the " : " joiner.
                FileLogger.info("", msg);
            }
            android.util.Log.i("taltevan", msg);
        }
    }

    public static void debug(String msg) {
        if (useXlog) {
            Log.d("taltevan", msg);
        } else if (useExternalLogger) {
            ExternalLogger.debug("taltevan", msg);
        } else {
            if (true == fileLogEnabled) {
                FileLogger.debug("", msg);
            }
            android.util.Log.d("taltevan", msg);
        }
    }

    public static void warn(String msg) {
        if (useXlog) {
            Log.w("taltevan", msg);
        } else if (useExternalLogger) {
            ExternalLogger.warn("taltevan", msg);
        } else {
            if (true == fileLogEnabled) {
                FileLogger.warn("", msg);
            }
            android.util.Log.w("taltevan", msg);
        }
    }

    public static void error(String msg) {
        if (useXlog) {
            Log.e("taltevan", msg);
        } else if (useExternalLogger) {
            ExternalLogger.error("taltevan", msg);
        } else {
            if (true == fileLogEnabled) {
                FileLogger.error("", msg);
            }
            android.util.Log.e("taltevan", msg);
        }
    }

    public static void logWithStack(String msg) {
        // msg is passed as the tag, so the output reads "msg : " followed by the stack lines.
        error(msg, stackTraceText());
    }

    public static void logStack() {//记录调用处的栈信息
        // Uses the one-argument error, so the listing is logged without any tag prefix.
        error(stackTraceText());
    }

    public static String stackTraceText() {
        // Element 0 is the most recent call, so the low indices are the frames closest to
        // getStackTrace itself.
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        if (null == stacks || stacks.length == 0)
            return "";

        StringBuilder builder = new StringBuilder();
        // Lists indices 3 to 7, which is at most five frames. With 6 elements, end becomes 6 and
        // only 3, 4 and 5 print. With 3 or fewer elements nothing prints and the result is empty.
        int end = 8;
        if (8 > stacks.length) {
            end = stacks.length;
        }
        for (int i = 3; i < end; ++i) {
            StackTraceElement element = stacks[i];
            // Each frame adds a line such as "stack[3]：clsName=..., method=..., line=...", and the
            // label keeps the raw array index.
            builder.append("\nstack[").append(String.valueOf(i)).append("]：clsName=").append(element.getClassName())
                    .append(", method=").append(element.getMethodName()).append(", line=").
                    append(element.getLineNumber());
        }
        return builder.toString();
    }

    /**
     * Starts with prefix and appends one frame per line as "Class(method, line)". It returns
     * prefix unchanged when no frames are available.
     */
    @SuppressLint("DefaultLocale")
    public static String stackTraceWithPrefix(String prefix) {
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        if (null == stacks || stacks.length == 0) {
            return prefix;
        }

        StringBuilder builder = new StringBuilder(prefix);
        // The window sits one deeper than in stackTraceText, at indices 4 to 8, so one more frame
        // near the caller is skipped. With 7 elements only 4, 5 and 6 print.
        int end = 9;
        if (9 > stacks.length) {
            end = stacks.length;
        }
        for (int i = 4; i < end; ++i) {
            // DefaultLocale is suppressed because String.format renders %d with the device's
            // default locale.
            builder.append(String.format("\n%s(%s, %d)", stacks[i].getClassName(), stacks[i].getMethodName(),
                    stacks[i].getLineNumber()));
        }
        return builder.toString();
    }
}
