/*
 * Reads fixes only through the platform's LocationManager and Geocoder and posts each result to
 * the main looper; unlike AMap's client, it needs no AMap key and reads nothing from the option
 * but its mode.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for AMap's location client (com.amap.api:location). The real client asks AMap's
 * servers, with an AMap key, where the device is; neither can be had here. This one hands on to
 * the platform: the freshest last known fix of the providers that the option's mode names, else
 * the next fix they report, put into a place (province, city, district) by the platform's
 * Geocoder. Results reach the listener on the main thread until stopLocation().
 */
public class AMapLocationClient {

    /** Error codes as AMap numbers them: 0 found, 12 no location permission. */
    private static final int FOUND = 0;
    private static final int NO_PERMISSION = 12;
    /** No provider of the mode is enabled. */
    private static final int NO_PROVIDER = 13;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private LocationListener updates;
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<String>();
        for (String provider : providersOf(option.getLocationMode())) {
            if (manager != null && manager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            post(new AMapLocation(LocationManager.NETWORK_PROVIDER, NO_PROVIDER));
            return;
        }
        try {
            Location last = null;
            for (String provider : providers) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (last == null || fix.getTime() > last.getTime())) {
                    last = fix;
                }
            }
            if (last != null) {
                post(place(last));
            }
            updates = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (started) {
                        post(place(location));
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            for (String provider : providers) {
                // Updates are asked for every 2000 ms with no minimum distance whatever the option
                // holds, because the option in this stub keeps no interval; AMap's option has its
                // own interval setting.
                manager.requestLocationUpdates(provider, 2000L, 0f, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            post(new AMapLocation(providers.get(0), NO_PERMISSION));
        }
    }

    public void stopLocation() {
        started = false;
        if (updates != null) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            manager.removeUpdates(updates);
            updates = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private static String[] providersOf(AMapLocationClientOption.AMapLocationMode mode) {
        switch (mode) {
            case Battery_Saving:
                return new String[] {LocationManager.NETWORK_PROVIDER};
            case Device_Sensors:
                return new String[] {LocationManager.GPS_PROVIDER};
            default:
                return new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        }
    }

    private AMapLocation place(Location fix) {
        Address address = null;
        if (Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    address = found.get(0);
                }
            } catch (IOException | IllegalArgumentException e) {
                address = null;
            }
        }
        // A fix still reports error code 0 with an empty province, city and district when no
        // Geocoder is present or it finds nothing; AMap's client by default fills these from its
        // own reverse geocoding.
        if (address == null) {
            // a fix that no place is known for still stands, with its coordinates only
            return new AMapLocation(fix, FOUND);
        }
        AMapLocation location = new AMapLocation(fix, FOUND);
        String city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
        location.setPlace(address.getAdminArea(), city, address.getSubLocality());
        return location;
    }

    private void post(final AMapLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
