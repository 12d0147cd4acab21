package com.taltevan.misc.util;

public class CrashReporter {
}
