package com.taltevan.objmgr.channel;

public class MemberListSource extends ObservableManager {
}
