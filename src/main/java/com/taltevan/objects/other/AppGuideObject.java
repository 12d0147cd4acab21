package com.taltevan.objects.other;

public class AppGuideObject {
    private boolean updateFlag = false;
    private String versionStr = "";

    public boolean isUpdateFlag() {
        return updateFlag;
    }

    public String getVersionStr() {
        return versionStr;
    }
}
