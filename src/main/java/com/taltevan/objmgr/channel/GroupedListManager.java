package com.taltevan.objmgr.channel;

public class GroupedListManager extends ObservableManager {
}
