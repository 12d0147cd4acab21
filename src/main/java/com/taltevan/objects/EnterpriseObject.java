package com.taltevan.objects;

import com.taltevan.core.CoService;

public class EnterpriseObject extends BaseObject {

    public EnterpriseObject(CoService service, int objectId) {
        super(service, 16, objectId);
    }
}
