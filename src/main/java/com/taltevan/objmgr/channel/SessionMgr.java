package com.taltevan.objmgr.channel;

public class SessionMgr extends ObservableManager {
}
