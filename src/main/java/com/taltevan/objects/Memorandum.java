/*
 * Holds one memorandum's summary: snapshot text, title, label list text, image count, state and
 * the update and topping times. Each field starts empty or zero, and the class offers getters
 * only.
 */
package com.taltevan.objects;

public class Memorandum {
    private String snapShots = "";
    private int updateTime = 0;
    private int dataState = 0;
    private String title = "";
    private int toppingTime = 0;
    private String labelListStr = "";
    private int imageCount = 0;

    public String getSnapShots() {
        return snapShots;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public int getDataState() {
        return dataState;
    }

    public String getTitle() {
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
