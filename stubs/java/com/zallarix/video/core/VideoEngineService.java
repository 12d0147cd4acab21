package com.zallarix.video.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the service of the maker's native video call engine (no artifact of it exists,
 * and the engine is not rebuilt). The app starts and stops it around calls; it runs and does
 * nothing, and nothing binds to it.
 */
public class VideoEngineService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
