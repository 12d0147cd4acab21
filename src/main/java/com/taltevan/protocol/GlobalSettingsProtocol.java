/*
 * Takes server-pushed global settings as one JSON text reply under protocol 532. onSend returns
 * false, so this protocol never builds a request of its own. Each known key is applied only when
 * it is present.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.SettingMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSettingsProtocol extends BaseProtocol {
    private static final String TAG = GlobalSettingsProtocol.class.getSimpleName();

    public GlobalSettingsProtocol(CoService coService) {
        super(532, coService);
    }

    @Override
    public boolean onSend(PacketWriter packetWriter) {
        return false;
    }

    @Override
    public void onRespond(PacketReader packetReader) {
        try {
            String jsonStr = packetReader.readText();
            JSONObject object = new JSONObject(jsonStr);
            TaltevanLog.trace("protocolInfo", "NsLoginGlobalSettings(onRespond): " + object.toString());

            if (object.has("commercial_visitor")) {
                // getBoolean and getInt throw JSONException on a wrong type. One catch covers the
                // whole body, so a bad commercial_visitor value also skips the sdmsg_period step.
                boolean commercialVisitor = object.getBoolean("commercial_visitor");
                m_service.getUserSession().commercialVisitor = commercialVisitor;
            }

            if (object.has("sdmsg_period")) {
                int period = object.getInt("sdmsg_period");
                m_service.getBackgroundManager().getObjMgr().setPeriod(period);

                // The period is stored in the background object manager and also forwarded as
                // value11 of a setting message created with 2.
                SettingMessage settingMessage = SettingMessage.create(2);
                settingMessage.setValue11(period);
                m_service.sendPM(settingMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
