package com.taltevan.objects.other;

import com.taltevan.core.CoService;

/**
 * The guide of one app object: the version it describes and whether it is an update guide.
 * save() stores it under "guide/<id>" in the account's ext table, delete() drops it.
 */
public class AppGuideObject {
    private final CoService service;
    private final int id;
    private boolean updateFlag = false;
    private String versionStr = "";

    public AppGuideObject(CoService service, int id) {
        this.service = service;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean isUpdateFlag() {
        return updateFlag;
    }

    public String getVersionStr() {
        return versionStr;
    }

    public void save() {
        service.getDataManager().getExtDb().put("guide/" + id, (updateFlag ? "1&" : "0&") + versionStr);
    }

    public void delete() {
        service.getDataManager().getExtDb().remove("guide/" + id);
    }
}
