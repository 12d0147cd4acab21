package com.taltevan.task;

public class SettingTask {
}
