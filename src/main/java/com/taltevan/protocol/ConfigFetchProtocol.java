package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.prefs.AppInfoPrefs;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 2196: the NS addresses to log in to next time, kept in the app settings.
 * Wire:
 *   push: str json array of "host:port"
 */
public class ConfigFetchProtocol extends BaseProtocol {

    public ConfigFetchProtocol(CoService service) {
        super(2196, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        String json = reader.readString();
        try {
            AppInfoPrefs.getInstance(m_service).setNsLoginAddress(new JSONArray(json));
        } catch (JSONException e) {
            TaltevanLog.error("0x894 bad address list " + json);
        }
    }
}
