package com.taltevan.objmgr.channel;

public class FriendMgr extends ObservableManager {
}
