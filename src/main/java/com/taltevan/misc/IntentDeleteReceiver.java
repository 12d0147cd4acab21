package com.taltevan.misc;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hears that the user cleared a notification (its delete intent carries ACTION and the
 * notification's id in "id") and removes it from the notification manager's records.
 */
public class IntentDeleteReceiver extends BroadcastReceiver {
    public static final String ACTION = "im.taltevan.NOTIFICATION_DELETED";
    private final Context context;

    public IntentDeleteReceiver(Context context) {
        this.context = context;
        context.registerReceiver(this, new IntentFilter(ACTION));
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        int id = intent.getIntExtra("id", -1);
        if (id != -1) {
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(id);
            }
        }
    }

    private boolean registered = true;

    /** Stops hearing; the service may close more than once (logout, then destroy). */
    public void unregister() {
        if (registered) {
            registered = false;
            context.unregisterReceiver(this);
        }
    }
}
