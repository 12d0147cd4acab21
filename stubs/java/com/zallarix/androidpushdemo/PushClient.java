package com.zallarix.androidpushdemo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the client of the maker's push provider (whose demo app's UPDATE_TOKEN_ACTION the
 * app listens to). The provider's servers are not rebuilt: registering gives this install's device
 * token, made once and kept; pushes reach the app as the provider's start of CoService with the
 * payload in extra "msg".
 */
public final class PushClient {

    private PushClient() {
    }

    /** Registers the device with the provider; returns its device token. */
    public static String register(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("androidpushdemo", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
