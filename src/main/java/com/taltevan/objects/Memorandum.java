package com.taltevan.objects;

public class Memorandum {
    private String snapShots = "";
    private int updateTime = 0;
    private boolean dataState = false;
    private boolean title = false;
    private int toppingTime = 0;
    private String labelListStr = "";
    private int imageCount = 0;

    public String getSnapShots() {
        return snapShots;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public boolean getDataState() {
        return dataState;
    }

    public boolean getTitle() {
        return title;
    }

    public int getToppingTime() {
        return toppingTime;
    }

    public String getLabelListStr() {
        return labelListStr;
    }

    public int getImageCount() {
        return imageCount;
    }
}
