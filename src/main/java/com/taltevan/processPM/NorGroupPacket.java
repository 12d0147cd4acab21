package com.taltevan.processPM;

import android.os.Bundle;

public class NorGroupPacket extends SubCmdMessage {

    private NorGroupPacket(int cmd) {
        super(cmd);
    }

    private NorGroupPacket(Bundle bundle) {
        super(bundle);
    }

    public static NorGroupPacket create(int sub) {
        NorGroupPacket pm = new NorGroupPacket(23);
        pm.setSubCMD(sub);
        return pm;
    }

    public static NorGroupPacket fromBundle(Bundle bundle) {
        return new NorGroupPacket(bundle);
    }
}
