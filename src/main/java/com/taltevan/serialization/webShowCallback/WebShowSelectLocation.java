package com.taltevan.serialization.webShowCallback;

/**
 * A location picked for a web app, as a JSON object.
 */
public class WebShowSelectLocation extends BaseWebShowCallback {
    public WebShowSelectLocation(String data) {
        super(data);
    }
}
