package com.taltevan.objects;

public class RecentInfo {
    private int sourceType = 0;
    private int objectId = 0;

    public int getSourceType() {
        return sourceType;
    }

    public int getObjectId() {
        return objectId;
    }
}
