package com.taltevan.objects;

import com.taltevan.core.CoService;

public class ContactInfo2 extends ObjectUtil {

    public ContactInfo2(CoService service, int objectId) {
        super(service, 0, objectId);
    }
}
