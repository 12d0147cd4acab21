/*
 * Broadcast receiver that takes the push device token from an intent's "token" extra and stores it
 * through PushManager in shared preferences.
 */
package com.taltevan.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.taltevan.core.CoService;

/**
 * Receives the push service's device token (extra "token" of UPDATE_TOKEN_ACTION) and keeps it.
 */
public class DeviceIDHandler extends BroadcastReceiver {
    private final CoService service;

    public DeviceIDHandler(CoService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String token = intent.getStringExtra("token");
        // A missing or empty token is skipped, so it never overwrites a token already stored.
        if (!TextUtils.isEmpty(token)) {
            PushManager.saveDeviceToken(service, token);
        }
    }
}
