package com.taltevan.objmgr.channel;

public class FileMgr extends ObservableManager {
}
