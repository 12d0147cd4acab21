/*
 * Builds a ChatObject, always passing 4 and the caller's id.
 */
package com.taltevan.objects;

import com.taltevan.core.CoService;

public class ObjectItem extends ChatObject {

    public ObjectItem(CoService service, int objectId) {
        super(service, 4, objectId);
    }
}
