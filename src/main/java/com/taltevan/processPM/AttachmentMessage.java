package com.taltevan.processPM;

import android.os.Bundle;

public class AttachmentMessage extends SubCmdMessage {

    private AttachmentMessage(int cmd) {
        super(cmd);
    }

    private AttachmentMessage(Bundle bundle) {
        super(bundle);
    }

    public static AttachmentMessage create(int sub) {
        AttachmentMessage pm = new AttachmentMessage(37);
        pm.setSubCMD(sub);
        return pm;
    }

    public static AttachmentMessage fromBundle(Bundle bundle) {
        return new AttachmentMessage(bundle);
    }
}
