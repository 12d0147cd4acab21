/*
 * Describes a custom emoticon entry: name, add time, summary and enabled flag. getFileUri joins
 * the app's custom emoticon directory and the name into a file URI.
 */
package com.taltevan.viewData;

import com.taltevan.core.MainApp;

import android.text.TextUtils;

import com.taltevan.misc.TaltevanLog;

public class ViewDataInfo {
    private long addTime;
    private boolean enabled = false;
    private String name;
    private String summary;

    /** The emoticon's file in the custom emoticon folder, as a file URI. */
    public String getFileUri() {
        // Concatenates with no separator, so the directory string must end with its own separator
        // for the path to point inside it. A null name appends the text "null".
        return "file://" + MainApp.getInstance().getFileUtils().getDirectory("U_CUSTOM_EMOTICON") + name;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public long getAddTime() {
        return this.addTime;
    }

    public void setAddTime(long value) {
        this.addTime = value;
        if (value == 0) {
            // The zero is still stored. The call is only logged through TaltevanLog.logWithStack.
            TaltevanLog.logWithStack("setAddTime");
        }
    }

    public String getSummary() {
        // A null or empty summary reads as "".
        return TextUtils.isEmpty(this.summary) ? "" : this.summary;
    }

    public void setSummary(String value) {
        this.summary = value;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }
}
