package com.taltevan.misc;

/**
 * ScreenInfo under another name.
 */
public class ScreenUtil extends ScreenInfo {
}
