package com.taltevan.misc;

/**
 * The app's log under its short name: every call goes to TaltevanLog.
 */
public class AppLog extends TaltevanLog {
}
