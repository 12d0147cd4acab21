package com.taltevan.misc;

/**
 * ActivityChecker under another name.
 */
public class RefUtil extends ActivityChecker {
}
