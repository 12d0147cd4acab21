package com.taltevan.objmgr.channel;

public class SettingsMgr extends ObservableManager {
}
