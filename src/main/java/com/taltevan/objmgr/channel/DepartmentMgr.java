package com.taltevan.objmgr.channel;

public class DepartmentMgr extends ObservableManager {
}
