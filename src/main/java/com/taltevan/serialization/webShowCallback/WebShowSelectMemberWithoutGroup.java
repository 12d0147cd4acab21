package com.taltevan.serialization.webShowCallback;

/**
 * Members picked for a web app, as a JSON array without groups.
 */
public class WebShowSelectMemberWithoutGroup extends BaseWebShowCallback {
    public WebShowSelectMemberWithoutGroup(String data) {
        super(data);
    }
}
