package com.taltevan.misc.setting;

public class TimeSettingHelper {
}
