package com.taltevan.viewData;

import org.json.JSONObject;

public abstract class JsonItem extends BaseViewData {
    /**
     * Package-private, so only classes in this package can subclass it.
     */
    JsonItem(String uid) {
        super(uid);
    }

    /**
     * Serializes this item to JSON.
     */
    public abstract JSONObject toJson();
}
