package com.taltevan.objects;

import com.taltevan.core.CoService;

public class ChannelObject extends BaseObject {

    public ChannelObject(CoService service, int objectId) {
        super(service, 8, objectId);
    }
}
