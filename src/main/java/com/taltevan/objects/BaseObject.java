package com.taltevan.objects;

import com.taltevan.core.CoService;

public class BaseObject extends ChatObject {

    public BaseObject(CoService service, int kind, int objectId) {
        super(service, kind, objectId);
    }
}
