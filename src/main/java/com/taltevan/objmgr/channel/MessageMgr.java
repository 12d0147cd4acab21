package com.taltevan.objmgr.channel;

public class MessageMgr extends ObservableManager {
}
