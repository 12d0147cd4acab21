/*
 * Holds a user entry that serializes to JSON, with the base item's height as "uid", its text as
 * "name" and a digit id string. The digit id is set from outside but is read only inside toJson.
 */
package com.taltevan.viewData;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends JsonItem {
    private String digitId = "";

    public UserInfo(String name) {
        super(name);
    }

    public void setDigitId(String id) {
        digitId = id;
    }

    private String getDigitId() {
        return digitId;
    }

    /**
     * Serialize this object to JSON.
     */
    @Override
    public JSONObject toJson() {
        JSONObject object0 = new JSONObject();
        try {
            object0.put("uid", getHeight());
            object0.put("name", getText());
            object0.put("digitId", getDigitId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object0;
    }
}
