package com.taltevan.objects;

/**
 * One client (device) the account is logged in on: its id, name, device type and login time
 * (server seconds), as the login-device replies carry them.
 */
public class PageEntry {
    private final String clientId;
    private int loginTime = 0;
    private String name = "";
    private String device = "";

    public PageEntry(String clientId) {
        this.clientId = clientId == null ? "" : clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public int getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(int loginTime) {
        this.loginTime = loginTime;
    }

    public String getClientName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    /** The device type text (the reply's "device" field). */
    public String getClientType() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device == null ? "" : device;
    }
}
