package com.taltevan.misc;

public class SettingsObserver {
}
