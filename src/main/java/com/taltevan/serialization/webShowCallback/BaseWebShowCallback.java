package com.taltevan.serialization.webShowCallback;

import java.io.Serializable;

/**
 * A result handed back to the web app page that asked for it (picked members, a location, a
 * scanned code). It travels to the browser screen as a serializable extra; the payload is JSON
 * text.
 */
public abstract class BaseWebShowCallback implements Serializable {
    private final String data;

    protected BaseWebShowCallback(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
