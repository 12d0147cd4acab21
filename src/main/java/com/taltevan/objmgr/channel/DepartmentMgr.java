package com.taltevan.objmgr.channel;

public class DepartmentMgr extends ObservableManager {
    private final com.taltevan.core.MainApp app;

    public DepartmentMgr(com.taltevan.core.MainApp app) {
        this.app = app;
    }
}
