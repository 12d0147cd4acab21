package com.taltevan.protocol;

import com.taltevan.core.CoService;

/**
 * 1911: the invitation text (SMS) to a staff member's phone (StaffMessage 5). The wire is
 * ReportStringProtocol's, whose sendText looks this instance up by the id:
 *   send: text phone
 *   reply: i8 result
 * ReportStringProtocol itself has no id, so this registered subclass gives it one.
 */
public class StaffProtocol extends ReportStringProtocol {

    public StaffProtocol(CoService service) {
        m_service = service;
    }

    @Override
    public int getCmdId() {
        return 1911;
    }
}
