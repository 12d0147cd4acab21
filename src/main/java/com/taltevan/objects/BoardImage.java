package com.taltevan.objects;

/**
 * One picture of the app board's pager: its name, the large (tablet) and small picture urls and
 * its flag.
 */
public class BoardImage {
    private final String name;
    private final String largeUrl;
    private final String smallUrl;
    private final int flag;

    public BoardImage(String name, String largeUrl, String smallUrl, int flag) {
        this.name = name == null ? "" : name;
        this.largeUrl = largeUrl == null ? "" : largeUrl;
        this.smallUrl = smallUrl == null ? "" : smallUrl;
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public String getLargeUrl() {
        return largeUrl;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public int getFlag() {
        return flag;
    }
}
