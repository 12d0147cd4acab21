/*
 * Hands a scanned QR string back to a web app instead of opening it. The override reopens the web
 * app named by the enterprise id and hash key, passing the raw string, which may be null, inside a
 * WebShowQrScanResult callback.
 */
package com.taltevan.serialization.QRScan;

import android.support.annotation.Nullable;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.serialization.webShowCallback.WebShowQrScanResult;

public class WebQRScanData extends QRScanBase{
    private int mEnterpriseId;
    private String mHashKey;

    public WebQRScanData(String hashKey, int enterpriseId) {
        mEnterpriseId = enterpriseId;
        mHashKey = hashKey;
    }

    @Override
    public void switchToQRCodeResultActivity(BaseActivity ctx, @Nullable String qrCodeString) {
        ActivitySwitcher.openWebApp(ctx, mEnterpriseId, mHashKey, -1, -1, -1, new WebShowQrScanResult(qrCodeString));
    }
}
