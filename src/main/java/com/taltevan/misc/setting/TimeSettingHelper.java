package com.taltevan.misc.setting;

/**
 * SettingHelper under another name.
 */
public class TimeSettingHelper extends SettingHelper {
}
