package com.taltevan.objmgr;

import com.taltevan.core.MainApp;

/**
 * The object-manager statics the UI process needs before its first screen: the notification
 * channel of DataHelper (the service sets up its own in CoService).
 */
public final class ObjMgrSetup {
    private ObjMgrSetup() {
    }

    public static void init(MainApp app) {
        DataHelper.initialize(app);
    }
}
