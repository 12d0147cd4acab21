package com.taltevan.objects;

public class PageEntry {
    private boolean loginTime = false;
    private int clientId = 0;
    private String clientName = "";
    private int clientType = 0;
    private String name = "";
    private String device = "";

    public boolean getLoginTime() {
        return loginTime;
    }

    public int getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public int getClientType() {
        return clientType;
    }

    public void setLoginTime(int loginTime) {
        this.loginTime = loginTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
