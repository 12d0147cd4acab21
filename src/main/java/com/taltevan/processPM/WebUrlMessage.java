package com.taltevan.processPM;

import android.os.Bundle;

public class WebUrlMessage extends SubCmdMessage {

    private WebUrlMessage(int cmd) {
        super(cmd);
    }

    private WebUrlMessage(Bundle bundle) {
        super(bundle);
    }

    public static WebUrlMessage create(int sub) {
        WebUrlMessage pm = new WebUrlMessage(19);
        pm.setSubCMD(sub);
        return pm;
    }

    public static WebUrlMessage fromBundle(Bundle bundle) {
        return new WebUrlMessage(bundle);
    }
}
