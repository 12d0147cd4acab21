package com.taltevan.exceptiondata;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * An exception report for the server (SendChatProtocol sub 35): its type byte and a JSON detail
 * with who, where and what. The service stamps the user before sending it.
 */
public abstract class BaseExceptionData implements Serializable {
    private String userName = "";
    private String digitId = "";
    private int enterpriseId = 0;
    private String netName = "";
    private String exceptionPosition = "";
    private String extraData = "";

    public abstract byte getExceptionType();

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDigitId(String digitId) {
        this.digitId = digitId;
    }

    public void setEnterpriseId(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setNetName(String netName) {
        this.netName = netName;
    }

    public void setExceptionPosition(String position) {
        this.exceptionPosition = position;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getExceptionDetail() {
        JSONObject json = new JSONObject();
        try {
            json.put("user_name", userName);
            json.put("digit_id", digitId);
            json.put("enterprise_id", enterpriseId);
            json.put("net", netName);
            json.put("position", exceptionPosition);
            json.put("extra", extraData);
        } catch (JSONException e) {
            // plain values never fail
        }
        return json.toString();
    }
}
