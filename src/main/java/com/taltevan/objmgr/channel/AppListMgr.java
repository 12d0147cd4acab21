package com.taltevan.objmgr.channel;

public class AppListMgr extends ObservableManager {
}
