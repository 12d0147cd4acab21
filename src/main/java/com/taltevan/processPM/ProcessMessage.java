package com.taltevan.processPM;

import android.os.Bundle;

public class ProcessMessage extends SubCmdMessage {

    private ProcessMessage(int cmd) {
        super(cmd);
    }

    private ProcessMessage(Bundle bundle) {
        super(bundle);
    }

    public static ProcessMessage create(int sub) {
        ProcessMessage pm = new ProcessMessage(7);
        pm.setSubCMD(sub);
        return pm;
    }

    public static ProcessMessage fromBundle(Bundle bundle) {
        return new ProcessMessage(bundle);
    }
}
