/*
 * Builds and reads the command 50003 message that carries one activity code in the inherited
 * bundle. forCode creates it with the code already set, and the public Bundle constructor wraps a
 * received message so getActivityCode can read it, returning 0 when no code is present.
 */
package com.taltevan.processPM;

import android.os.Bundle;

public class ActivityCodePM extends BaseMessage {
    // CONSTANT
    private static final String KEY_ACTICITY_CODE = "m_activityCode";

    private ActivityCodePM(int cmd)
    {
        super(cmd);
    }

    public ActivityCodePM(Bundle bundle)
    {
        super(bundle);
    }
    public static ActivityCodePM forCode(int code) {
        ActivityCodePM pm = new ActivityCodePM(50003);
        pm.setActivityCode(code);
        return pm;
    }
    private void setActivityCode(int code) {
        m_bundle.putInt(KEY_ACTICITY_CODE, code);
    }
    public int getActivityCode() {
        return m_bundle.getInt(KEY_ACTICITY_CODE);
    }
}
