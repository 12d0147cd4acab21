package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.prefs.AppInfoPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 520: server settings for the account at login, as JSON: "recall_time" is how many seconds a
 * sent message can be recalled, kept per account.
 * Wire:
 *   push: text json
 */
public class ConfigProtocol extends BaseProtocol {

    public ConfigProtocol(CoService service) {
        super(520, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        String json = reader.readText();
        try {
            JSONObject config = new JSONObject(json);
            if (config.has("recall_time")) {
                AppInfoPrefs.getInstance(m_service).setRecallMsgTime(m_service.getUserSession().account,
                        config.getInt("recall_time"));
            }
        } catch (JSONException e) {
            TaltevanLog.error("0x208 bad config " + json);
        }
    }
}
