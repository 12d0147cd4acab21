/*
 * Read-only record of one enterprise-related object. Every field starts at zero or empty and the
 * class has getters but no setters.
 */
package com.taltevan.objects;

import com.taltevan.core.CoService;

public class EnterpriseObject extends BaseObject {

    public EnterpriseObject(CoService service, int objectId) {
        // Always passes 16 and the caller's id to the base constructor, whatever the caller wants.
        super(service, 16, objectId);
    }
    private int subType = 0;
    private String title = "";
    private int state = 0;
    /**
     * blob has no initial value, so getBlob returns null until something assigns it.
     */
    private byte[] blob;
    private int count = 0;
    private int sortIndex = 0;
    private int enterpriseId = 0;

    public int getSubType() {
        return subType;
    }

    public String getTitle() {
        return title;
    }

    public int getState() {
        return state;
    }

    public byte[] getBlob() {
        return blob;
    }

    public int getCount() {
        return count;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }
}
