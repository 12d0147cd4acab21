package com.taltevan.misc.crash;

public class CrashReporter {
}
