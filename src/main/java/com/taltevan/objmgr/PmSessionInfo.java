package com.taltevan.objmgr;

import com.taltevan.core.CoService;

/**
 * What the service keeps of the current login session for the login packet it sends the UI
 * (PmLoginPacket): the session's third text line, set by the login handling; cleared at logout.
 */
public class PmSessionInfo {
    private final CoService service;
    private String thirdText = "";

    public PmSessionInfo(CoService service) {
        this.service = service;
    }

    public String getThirdText() {
        return thirdText;
    }

    public void setThirdText(String thirdText) {
        this.thirdText = thirdText == null ? "" : thirdText;
    }

    public void clear() {
        thirdText = "";
    }
}
