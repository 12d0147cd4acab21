package com.taltevan.misc.setting;

public class SettingManager {
}
