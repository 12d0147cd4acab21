package com.taltevan.misc.monitor;

public class CommMonitor {
}
