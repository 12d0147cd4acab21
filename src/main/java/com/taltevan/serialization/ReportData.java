/*
 * Holds the type, id, name and optional digit id of a reported target. The hash key is built once
 * from type and id, and the class supplies the display name and title string shown for the report.
 */
package com.taltevan.serialization;

import android.text.TextUtils;

import com.taltevan.misc.StringUtil;
import com.taltevan.objects.HashKeys;

import im.taltevan.R;

import java.io.Serializable;

public class ReportData implements Serializable {
    private String hashKey;
    private int type, id;
    private String name, digitId;

    public ReportData(int type, int id) {
        this.type = type;
        this.id = id;
        hashKey = HashKeys.makeKey(type, id);
    }

    public String getHashKey() {
        return hashKey;
    }

    public String getDigitId() {
        return digitId;
    }

    public void setDigitId(String digitId) {
        this.digitId = digitId;
    }

    public String getShowName() {
        // The name is cut to 20 by StringUtil.truncateText. Type 0 adds the digit id in brackets
        // when it is present, and type 1 adds the numeric id; for example, type 1 with id 42 gives
        // "name(42)".
        String result = StringUtil.truncateText(name, 20);
        switch (type) {
            case 0:
                if (!TextUtils.isEmpty(digitId)) {
                    result += "(" + digitId + ")";
                }
                break;
            case 1:
                result += "(" + id + ")";
                break;
        }
        return result;
    }

    public int getReportTitle() {
        int title;
        // Type 1 uses the group title; every other type falls back to the account title.
        switch (type) {
            case 1:
                title = R.string.nor_group_for_report;
                break;
            default:
                title = R.string.account_for_report;
                break;
        }
        return title;
    }

    public void setName(String name) {
        this.name = name;
    }
}
