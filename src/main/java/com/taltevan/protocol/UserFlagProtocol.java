package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.prefs.ChatSettingPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1669: a user flag kept on the server (SettingMessage 0, setting 16), as JSON
 * {"type": type, "value": value}. The server answers with the flag it kept; flag 3, the friend
 * verify mode, is then kept in the account's settings, where the privacy rows read it.
 * Wire:
 *   send: str json
 *   reply: str json
 */
public class UserFlagProtocol extends BaseProtocol {
    private String json;

    public UserFlagProtocol(CoService service) {
        super(1669, service);
    }

    public static String build(String type, int value) {
        JSONObject flag = new JSONObject();
        try {
            flag.put("type", type);
            flag.put("value", value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return flag.toString();
    }

    public static void send(String json) {
        UserFlagProtocol protocol = (UserFlagProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(1669);
        protocol.json = json;
        protocol.send();
    }

    @Override
    protected boolean onSend(PacketWriter writer) {
        writer.writeString(json);
        return true;
    }

    @Override
    protected void onRespond(PacketReader reader) {
        try {
            JSONObject flag = new JSONObject(reader.readString());
            if ("3".equals(flag.getString("type"))) {
                // under the account key the rows read, the uid (the "MISC" account is emptied by a logout)
                ChatSettingPrefs prefs = ChatSettingPrefs.getInstance(m_service, String.valueOf(m_service.getUserSession().userId), false);
                prefs.setFriendVerifyMode(flag.getInt("value"));
            }
        } catch (JSONException e) {
            TaltevanLog.error("UserFlagProtocol: " + e);
        }
    }
}
