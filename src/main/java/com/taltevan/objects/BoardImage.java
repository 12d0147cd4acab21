package com.taltevan.objects;

public class BoardImage {
    private String name = "";
    private boolean largeUrl = false;
    private String smallUrl = "";
    private int flag = 0;

    public String getName() {
        return name;
    }

    public boolean getLargeUrl() {
        return largeUrl;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public int getFlag() {
        return flag;
    }
}
