/*
 * Starts, cancels or refreshes syncing of the web configuration by sending an empty frame whose
 * sub-command selects the action. The reply is only logged.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;

/**
 * 1831: syncing of the web configuration (WebUrlMessage 5, 6, 7): start, cancel, refresh.
 * Wire:
 *   send sub 0 (start) / 1 (cancel) / 2 (refresh): (empty)
 *   reply: i8 sub, i8 result (0 = done)
 */
public class ConfigSyncProtocol extends BaseProtocol2 {

    public ConfigSyncProtocol(CoService service) {
        super(1831, service);
    }

    /**
     * Each public entry point sends on the registered 1831 instance: 0 starts, 1 cancels and 2
     * refreshes.
     */
    private static void send(CoService service, int sub) {
        ((ConfigSyncProtocol) service.getProtocolHandler().getCCProtocol(1831)).send(sub);
    }

    public static void request(CoService service) {
        send(service, 0);
    }

    public static void requestCancel(CoService service) {
        send(service, 1);
    }

    public static void requestRefresh(CoService service) {
        send(service, 2);
    }

    @Override
    protected boolean onSend(int sub, PacketWriter writer) {
        // No sub-command has a body, so only the header goes out.
        return true;
    }

    @Override
    protected boolean onRespond(int seq, PacketReader reader) {
        // The sub and result are only logged, and nothing else changes on reply.
        int sub = reader.readByte();
        int result = reader.readByte();
        TaltevanLog.debug("0x727 sub=" + sub + " result=" + result);
        return true;
    }
}
