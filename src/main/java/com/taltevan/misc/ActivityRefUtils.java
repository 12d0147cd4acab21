package com.taltevan.misc;

/**
 * ActivityChecker under another name.
 */
public class ActivityRefUtils extends ActivityChecker {
}
