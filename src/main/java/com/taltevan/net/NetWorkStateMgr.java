package com.taltevan.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches the device network. The state is the active network's ConnectivityManager type, or -1
 * with no network; each change is passed to the listener as (old, new).
 */
public class NetWorkStateMgr {
    private static int lastType = -1;

    private final Context context;
    private final NetWorkStateListener listener;
    private BroadcastReceiver receiver;
    private int state;

    public NetWorkStateMgr(Context context, NetWorkStateListener listener) {
        this.context = context;
        this.listener = listener;
        this.state = getNetworkType(context);
        register();
    }

    private void register() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                checkState();
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Reads the network again and reports a change. */
    public void checkState() {
        int old = state;
        state = getNetworkType(context);
        if (old != state && listener != null) {
            listener.onNetWorkStateChanged(old, state);
        }
    }

    public boolean isConnected() {
        return state != -1;
    }

    /** True when the network is up, checked afresh. */
    public boolean isEnabled() {
        return getNetworkType(context) != -1;
    }

    /** Starts watching again from the current network, e.g. before a manual login. */
    public void restart() {
        release();
        state = getNetworkType(context);
        register();
    }

    public void release() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // not registered
            }
            receiver = null;
        }
    }

    /** The active network's type, or -1 with none. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        lastType = info != null && info.isConnected() ? info.getType() : -1;
        return lastType;
    }

    /** The type last read by getNetworkType. */
    public static int getNetType() {
        return lastType;
    }

    /** "WIFI", "MOBILE", ... or "NONE". */
    public static String getNetName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }
}
