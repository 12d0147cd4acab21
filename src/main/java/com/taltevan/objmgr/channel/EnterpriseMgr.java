package com.taltevan.objmgr.channel;

public class EnterpriseMgr extends ObservableManager {
}
