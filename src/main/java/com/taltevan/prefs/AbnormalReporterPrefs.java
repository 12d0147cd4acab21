/*
 * Keeps temporary strings in the "abnormal_reporter_tmp_sp" preferences file, one entry per
 * message id and timestamp pair. getInstance builds a new wrapper on every call.
 */
package com.taltevan.prefs;

import android.content.Context;

public class AbnormalReporterPrefs extends BasePrefs {
    private AbnormalReporterPrefs(Context context) {
        super(context, "abnormal_reporter_tmp_sp");
    }

    public static AbnormalReporterPrefs getInstance(Context context) {
        return new AbnormalReporterPrefs(context);
    }

    public String getData(int msgId, int timestamp) {
        // For msgId 7 and timestamp 1200 the key is "data_7-1200", and a missing entry returns
        // null.
        return this.getStringOrDefault("data_" + msgId + "-" + timestamp, null);
    }

    public void setData(int msgId, int timestamp, String string) {
        this.putString3("data_" + msgId + "-" + timestamp, string);
    }
}
