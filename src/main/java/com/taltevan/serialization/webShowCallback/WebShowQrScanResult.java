package com.taltevan.serialization.webShowCallback;

/**
 * The text of a QR code scanned for a web app.
 */
public class WebShowQrScanResult extends BaseWebShowCallback {
    public WebShowQrScanResult(String data) {
        super(data);
    }
}
