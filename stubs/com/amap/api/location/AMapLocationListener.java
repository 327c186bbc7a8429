// Stand-in for AMap's com.amap.api.location.AMapLocationListener (AMap location is not served by
// Maven Central): receives each fix or failure from AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
