package com.taltevan.misc;

/**
 * ActivityChecker under another name.
 */
public class ActivityUtils extends ActivityChecker {
}
