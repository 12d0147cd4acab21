package com.taltevan.serialization.webShowCallback;

/**
 * Members and groups picked for a web app, as a JSON array.
 */
public class WebShowSelectMemberWithGroup extends BaseWebShowCallback {
    public WebShowSelectMemberWithGroup(String data) {
        super(data);
    }
}
