package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1669: a user flag kept on the server (SettingMessage 0, setting 16), as JSON
 * {"type": type, "value": value}. Sent from a fresh instance; no reply.
 * Wire:
 *   send: str json
 */
public class UserFlagProtocol extends BaseProtocol {
    private final String json;

    private UserFlagProtocol(CoService service, String json) {
        super(1669, service);
        this.json = json;
        setProtocolHandler(service.getProtocolHandler());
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
        new UserFlagProtocol(CoService.getInstance(), json).send();
    }

    @Override
    protected boolean onSend(PacketWriter writer) {
        writer.writeString(json);
        return true;
    }
}
