package com.taltevan.objects;

import com.taltevan.core.CoService;

public class ContactRecord extends HashKeys {

    public ContactRecord(CoService service, int objectId) {
        super(service, 100, objectId);
    }
}
