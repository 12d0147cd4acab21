package com.taltevan.objmgr.channel;

public class BaseManager extends ObservableManager {
}
