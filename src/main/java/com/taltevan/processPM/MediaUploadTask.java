package com.taltevan.processPM;

import android.os.Bundle;

public class MediaUploadTask extends SubCmdMessage {

    private MediaUploadTask(int cmd) {
        super(cmd);
    }

    private MediaUploadTask(Bundle bundle) {
        super(bundle);
    }

    public static MediaUploadTask create(int sub) {
        MediaUploadTask pm = new MediaUploadTask(29);
        pm.setSubCMD(sub);
        return pm;
    }

    public static MediaUploadTask fromBundle(Bundle bundle) {
        return new MediaUploadTask(bundle);
    }
}
