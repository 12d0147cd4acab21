package com.taltevan.objects;

import com.taltevan.core.CoService;

public class ObjectUtil extends ChatObject {

    public ObjectUtil(CoService service, int kind, int objectId) {
        super(service, kind, objectId);
    }
}
