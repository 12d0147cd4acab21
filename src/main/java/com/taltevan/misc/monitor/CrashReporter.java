package com.taltevan.misc.monitor;

/**
 * The crash CrashReporter under another package.
 */
public class CrashReporter extends com.taltevan.misc.crash.CrashReporter {
}
