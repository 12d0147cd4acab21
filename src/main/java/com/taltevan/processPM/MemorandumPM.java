package com.taltevan.processPM;

import android.os.Bundle;

public class MemorandumPM extends SubCmdMessage {

    private MemorandumPM(int cmd) {
        super(cmd);
    }

    private MemorandumPM(Bundle bundle) {
        super(bundle);
    }

    public static MemorandumPM create(int sub) {
        MemorandumPM pm = new MemorandumPM(22);
        pm.setSubCMD(sub);
        return pm;
    }

    public static MemorandumPM fromBundle(Bundle bundle) {
        return new MemorandumPM(bundle);
    }
}
