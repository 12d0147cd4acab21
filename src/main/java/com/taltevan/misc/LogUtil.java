package com.taltevan.misc;

/**
 * The app's log under another name: every call goes to TaltevanLog.
 */
public class LogUtil extends TaltevanLog {
}
