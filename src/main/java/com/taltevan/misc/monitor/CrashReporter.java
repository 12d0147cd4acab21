package com.taltevan.misc.monitor;

public class CrashReporter {
}
