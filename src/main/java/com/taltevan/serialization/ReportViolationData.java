/*
 * Carries one violation report: the hash key of the reported target, the offence type, the text
 * content and the image urls. toJsonString turns these into a JSON string for a given reporting
 * uid.
 */
package com.taltevan.serialization;

import Decoder.BASE64Encoder;

import com.taltevan.objects.HashKeys;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportViolationData implements Serializable {
    public static final int TYPE_OTHER = 0;
    private String hashKey, reportContent;
    private int reportType;
    private String[] urlList;

    public ReportViolationData(String hashKey, int type) {
        this.hashKey = hashKey;
        this.reportType = type;
    }

    public void setReportContent(String reportContent) {
        this.reportContent = reportContent;
    }

    public void setUrlList(String[] urlList) {
        this.urlList = urlList;
    }

    public String toJsonString(int uid) {
        BASE64Encoder byteEncoder = new BASE64Encoder();
        int[] intResults = new int[2];
        // The key is split into two ints; index 0 is written as report_type and index 1 as
        // report_id.
        HashKeys.parse(hashKey, intResults);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("report_id", intResults[1]);
            jsonObject.put("report_type", intResults[0]);
            jsonObject.put("offence_type", reportType);
            // The text is Base64-encoded from its bytes in the platform default charset, so
            // reportContent must be set to a non-null value before this call.
            jsonObject.put("report_content", byteEncoder.encode(reportContent.getBytes()));
            String reportList = "";
            StringBuilder builder = new StringBuilder();
            // Urls are joined with ";" and then Base64-encoded as one string; for example, [a, b]
            // becomes the encoding of "a;b". A null or empty list leaves report_pic as an empty
            // string.
            if (urlList != null && urlList.length > 0) {
                builder.append(urlList[0]);
                for (int i = 1; i < urlList.length; i++) {
                    builder.append(";").append(urlList[i]);
                }
                reportList = byteEncoder.encode(builder.toString().getBytes());
            }
            jsonObject.put("report_pic", reportList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
