// Stand-in for AMap's com.amap.api.location.AMapLocationQualityReport (not served by Maven Central):
// the conditions a fix was made under, as AMapLocationClient reads them from the device.
package com.amap.api.location;

public class AMapLocationQualityReport {

    boolean wifiAble;
    int gpsSatellites;
    String networkType = "";
    long netUseTime;

    public boolean isWifiAble() {
        return wifiAble;
    }

    public int getGPSSatellites() {
        return gpsSatellites;
    }

    public String getNetworkType() {
        return networkType;
    }

    /** Milliseconds the address look-up took (0 without one). */
    public long getNetUseTime() {
        return netUseTime;
    }
}
