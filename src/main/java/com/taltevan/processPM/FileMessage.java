package com.taltevan.processPM;

import android.os.Bundle;

public class FileMessage extends SubCmdMessage {

    private FileMessage(int cmd) {
        super(cmd);
    }

    private FileMessage(Bundle bundle) {
        super(bundle);
    }

    public static FileMessage create(int sub) {
        FileMessage pm = new FileMessage(21);
        pm.setSubCMD(sub);
        return pm;
    }

    public static FileMessage fromBundle(Bundle bundle) {
        return new FileMessage(bundle);
    }
}
