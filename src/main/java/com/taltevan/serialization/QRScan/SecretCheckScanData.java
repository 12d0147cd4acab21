/*
 * Checks a scanned code against a key held by the item. The override shows a success toast only
 * when the key equals the scan and a failure toast otherwise, then finishes the activity in both
 * cases.
 */
package com.taltevan.serialization.QRScan;

import android.support.annotation.Nullable;

import com.taltevan.activity.BaseActivity;

import im.taltevan.R;

public class SecretCheckScanData extends QRScanBase {
    private String dataKey;

    public SecretCheckScanData(String dataKey, boolean isShowMyScan) {
        setShowMyScan(isShowMyScan);
        this.dataKey = dataKey;
    }

    @Override
    public void switchToQRCodeResultActivity(BaseActivity ctx, @Nullable String qrCodeString) {
        if (dataKey.equals(qrCodeString))
            ctx.showToastRes(R.string.check_key_success);
        else ctx.showToastRes(R.string.check_key_failed);
        ctx.finish();
    }
}
