package com.taltevan.misc.monitor;

/**
 * The service's communication monitor; the service keeps one, and nothing reads it yet.
 */
public class CommMonitor {
}
