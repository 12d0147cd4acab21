/*
 * Builds and reads the command 50004 activity query. createDefault makes a message with no code,
 * and the caller may add one with setActivityCode; fromBundle wraps a received bundle. The code
 * sits under the same "m_activityCode" key as in ActivityCodePM and reads as 0 when absent.
 */
package com.taltevan.processPM;

import android.os.Bundle;

public class ActivityQueryPM extends BaseMessage {
    // CONSTANT
    private static final String KEY_ACTICITY_CODE = "m_activityCode";

    private ActivityQueryPM(int cmd)
    {
        super(cmd);
    }

    private ActivityQueryPM(Bundle bundle)
    {
        super(bundle);
    }
    public static ActivityQueryPM createDefault() {
        return new ActivityQueryPM(50004);
    }
    public static ActivityQueryPM fromBundle(Bundle bundle) {
        return new ActivityQueryPM(bundle);
    }
    public void setActivityCode(int code) {
        m_bundle.putInt(KEY_ACTICITY_CODE, code);
    }
    public int getActivityCode() {
        return m_bundle.getInt(KEY_ACTICITY_CODE);
    }
}
