package com.taltevan.objects;

/**
 * The icon of one app on an enterprise board: the app id, its local icon path (kinds 0 and 1) or
 * logo url (kinds 2 and 3), its name and kind.
 */
public class AppIcon {
    private int appId = 0;
    private String iconPath = "";
    private String logoUrl = "";
    private String name = "";
    private int flags = 0;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath == null ? "" : iconPath;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl == null ? "" : logoUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    /** The kind (ObjectBoardBG.resolveMode: 0..3). */
    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /** Where the picture is: the logo url for kinds 2 and 3, else the icon path. */
    public String getImageUrl() {
        return flags >= 2 ? logoUrl : iconPath;
    }
}
