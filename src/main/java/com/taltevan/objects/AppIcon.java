package com.taltevan.objects;

public class AppIcon {
    private boolean appId = false;
    private String iconPath = "";
    private String logoUrl = "";
    private String name = "";
    private int flags = 0;

    public boolean getAppId() {
        return appId;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
