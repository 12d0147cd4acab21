/*
 * Wraps a Bundle for the PM_APP_GUIDE_INFO command with a sub-command. create(sub) starts an
 * outgoing message and fromBundle wraps a received one. The accessors write a count and indexed
 * objects, and read guide and object ids per index under "s/<field>/<index>".
 */
package com.taltevan.processPM;

import android.os.Bundle;
import com.taltevan.objects.other.AddOnObject;

public class AppObjectMessage extends SubCmdMessage {

    private AppObjectMessage(int cmd) {
        super(cmd);
    }

    private AppObjectMessage(Bundle bundle) {
        super(bundle);
    }

    public static AppObjectMessage create(int sub) {
        AppObjectMessage pm = new AppObjectMessage(PM_APP_GUIDE_INFO);
        pm.setSubCMD(sub);
        return pm;
    }

    public static AppObjectMessage fromBundle(Bundle bundle) {
        return new AppObjectMessage(bundle);
    }

    // ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

    public void setCount(int value) {
        m_bundle.putInt("s/count", value);
    }

    public void setObject(int index, AddOnObject value) {
        putObject("s/object" + "/" + index, value);
    }

    public int getGuideId(int index) {
        // A missing key yields 0, as Bundle.getInt does.
        return m_bundle.getInt("s/guideId" + "/" + index);
    }

    public int getObjectId(int index) {
        return m_bundle.getInt("s/objectId" + "/" + index);
    }
}
