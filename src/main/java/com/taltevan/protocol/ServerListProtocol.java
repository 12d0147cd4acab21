/*
 * Fetches a list of server addresses on command 534 and stores them in AppInfoPrefs as a JSON
 * array of http URLs on port 5002. The request has no body.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.prefs.AppInfoPrefs;

import org.json.JSONArray;

/**
 * ns 服务器列表
 */
public class ServerListProtocol extends BaseProtocol {

    public ServerListProtocol(CoService srv) {
        super(534, srv);
    }

    public static void request() {
        ServerListProtocol protocol = (ServerListProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(534);
        protocol.send();
    }

    @Override
    public boolean onSend(PacketWriter writer) {
        return true;
    }

    @Override
    public boolean onRespond(int seq, PacketReader reader) {
        byte num = reader.readByte();

        JSONArray array = new JSONArray();
        String address = null;
        for (int i = 0; i < num; i++) {
            String ip = reader.readString();
            address = "http://" + ip + ":5002/";
            array.put(address);
        }
        TaltevanLog.info("debugTest", "NsGetLsList,onRespond,num: " + num + " , " + array.toString());
        AppInfoPrefs.getInstance(m_service).setNsLoginAddress(array);
        return true;
    }

}
