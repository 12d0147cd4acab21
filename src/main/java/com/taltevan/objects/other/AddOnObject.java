package com.taltevan.objects.other;

import com.taltevan.core.CoService;

/**
 * An add-on (app object) the guide screens know of, stored under "addon/<id>" in the account's
 * ext table by save().
 */
public class AddOnObject {
    private final CoService service;
    private final int id;
    private String version = "";

    public AddOnObject(CoService service, int id) {
        this.service = service;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version == null ? "" : version;
    }

    public void save() {
        service.getDataManager().getExtDb().put("addon/" + id, version);
    }
}
