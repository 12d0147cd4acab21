package com.taltevan.misc.setting;

public interface SettingViewCallback {
}
