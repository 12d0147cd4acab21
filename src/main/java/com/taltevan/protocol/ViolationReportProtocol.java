package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketWriter;
import com.taltevan.protocol.error.ErrorReportProtocol;
import com.taltevan.serialization.ReportViolationData;

/**
 * Request half of ErrorReportProtocol (2152): a report (SettingMessage 11). Not registered; the
 * answer reaches ErrorReportProtocol.
 * Wire:
 *   send sub 1: str reportJson (ReportViolationData.toJsonString of the user)
 */
public class ViolationReportProtocol extends BaseProtocol2 {
    private final String json;

    private ViolationReportProtocol(CoService service, String json) {
        super(ErrorReportProtocol.ID, service);
        this.json = json;
        setProtocolHandler(service.getProtocolHandler());
    }

    public static void report(ReportViolationData data) {
        CoService service = CoService.getInstance();
        new ViolationReportProtocol(service, data.toJsonString(service.getUserSession().userId)).send(1);
    }

    @Override
    protected boolean onSend(int sub, PacketWriter writer) {
        writer.writeString(json);
        return true;
    }
}
