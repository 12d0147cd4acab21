package com.taltevan.misc;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * The id this device logs in with: the MD5 of the system's Android id, or of a random id kept in
 * the app's preferences when there is none.
 */
public class DeviceIdUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static String deviceId = null;

    public static synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null || id.isEmpty()) {
                android.content.SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
                id = prefs.getString("random_id", null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    prefs.edit().putString("random_id", id).apply();
                }
            }
            deviceId = DigestUtil.md5Hex(id);
        }
        return deviceId;
    }

    /** Forgets the id worked out before, so the next call works it out again. */
    public static synchronized void clear() {
        deviceId = null;
    }

    /** The text in Base64 (URL-safe when urlSafe), for handing between processes. */
    public static String encode(boolean urlSafe, String text) {
        int flags = Base64.NO_WRAP | (urlSafe ? Base64.URL_SAFE : 0);
        return text == null ? null : Base64.encodeToString(text.getBytes(UTF8), flags);
    }
}
