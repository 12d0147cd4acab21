package com.amap.api.location;

/**
 * Stand-in for AMap's location options (see AMapLocationClient): the mode picks the platform's
 * location providers.
 */
public class AMapLocationClientOption {

    public enum AMapLocationMode {
        /** The network provider only. */
        Battery_Saving,
        /** The GPS provider only. */
        Device_Sensors,
        /** GPS and network. */
        Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    AMapLocationMode getLocationMode() {
        return locationMode;
    }
}
