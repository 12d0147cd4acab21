/*
 * Keeps the push device token in private shared preferences, shows pushed text as a notification,
 * and cancels notifications. The enabled flag gates showing: register() sets it, stopPushService()
 * clears it, and handlePushMessage only logs while it is off. The sound and vibrate flags only
 * shape notifications built afterwards.
 */
package com.taltevan.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.zallarix.androidpushdemo.PushClient;

import im.taltevan.R;

/**
 * Push notifications: keeps the device token the push service hands over (DeviceIDHandler),
 * shows a pushed message as a notification with the user's sound and vibration choice, and
 * clears them. register() turns showing on and registers the device with the push provider.
 */
public class PushManager {
    private static final String PREFS = "push";
    private static final String CHANNEL = "messages";
    /**
     * Every message is posted under this id, so a new notification replaces the one still shown
     * instead of stacking.
     */
    private static final int NOTIFY_ID = 1;

    private final Context context;
    private boolean enabled = false;
    private boolean soundEnabled = true;
    private boolean vibrateEnabled = true;

    public PushManager(CoService service) {
        this.context = service.getApplicationContext();
    }

    public static void saveDeviceToken(Context context, String token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("token", token).apply();
    }

    public String getDeviceToken() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token", "");
    }

    public void register() {
        enabled = true;
        // The token the provider returns replaces any token DeviceIDHandler saved, since both
        // write the same preference key.
        saveDeviceToken(context, PushClient.register(context));
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
    }

    /** Shows a pushed message; nothing after stopPushService(). */
    public void handlePushMessage(Context context, String msg) {
        if (!enabled) {
            TaltevanLog.info("push message while stopped: " + msg);
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26 on. The channel is made on the first message, and later calls
        // find it.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // For example, sound on and vibrate off gives DEFAULT_SOUND alone. Both off gives 0, so no
        // default sound or vibration is requested.
        int defaults = (soundEnabled ? Notification.DEFAULT_SOUND : 0) | (vibrateEnabled ? Notification.DEFAULT_VIBRATE : 0);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(msg)
                .setDefaults(defaults)
                .setAutoCancel(true)
                .build();
        manager.notify(NOTIFY_ID, notification);
    }

    /** A message arrived in chat hashKey while no screen showed it. */
    public void notifyNewMessage(Context context, String hashKey) {
        // Goes through handlePushMessage, so it shows nothing while stopped and replaces the
        // single shown notification.
        handlePushMessage(context, context.getString(R.string.push_new_message));
    }

    /**
     * Only id 1 (NOTIFY_ID) matches a notification posted by this class.
     */
    public void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /**
     * cancelAll removes every notification this app has posted, not only the push ones.
     */
    public void clearNotifications() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public void stopPushService() {
        // Only hides later messages; the stored token is left as it is.
        enabled = false;
    }
}
