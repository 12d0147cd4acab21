package com.taltevan.processPM;

import android.os.Bundle;

public class AppObjectMessage extends SubCmdMessage {

    private AppObjectMessage(int cmd) {
        super(cmd);
    }

    private AppObjectMessage(Bundle bundle) {
        super(bundle);
    }

    public static AppObjectMessage create(int sub) {
        AppObjectMessage pm = new AppObjectMessage(36);
        pm.setSubCMD(sub);
        return pm;
    }

    public static AppObjectMessage fromBundle(Bundle bundle) {
        return new AppObjectMessage(bundle);
    }
}
