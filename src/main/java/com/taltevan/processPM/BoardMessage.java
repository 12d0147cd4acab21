package com.taltevan.processPM;

import android.os.Bundle;

public class BoardMessage extends SubCmdMessage {

    private BoardMessage(int cmd) {
        super(cmd);
    }

    private BoardMessage(Bundle bundle) {
        super(bundle);
    }

    public static BoardMessage create(int sub) {
        BoardMessage pm = new BoardMessage(32);
        pm.setSubCMD(sub);
        return pm;
    }

    public static BoardMessage fromBundle(Bundle bundle) {
        return new BoardMessage(bundle);
    }
}
