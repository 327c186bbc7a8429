// Stand-in for AMap's com.amap.api.location.AMapLocation (not served by Maven Central): an Android
// Location (as LocationManager gives it, WGS-84) with AMap's error code and the address that
// Android's Geocoder finds for it.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {

    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;
    public static final int LOCATION_TYPE_GPS = 1;
    public static final int LOCATION_TYPE_CACHE = 4;
    public static final int LOCATION_TYPE_NETWORK = 5;

    int errorCode = LOCATION_SUCCESS;
    String errorInfo = "success";
    int locationType;
    String country = "";
    String province = "";
    String city = "";
    String district = "";
    String address = "";
    String poiName = "";
    final AMapLocationQualityReport qualityReport = new AMapLocationQualityReport();

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    void setAddress(Address a) {
        country = text(a.getCountryName());
        province = text(a.getAdminArea());
        city = text(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
        district = text(a.getSubLocality());
        address = text(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
        poiName = text(a.getFeatureName());
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getLocationDetail() {
        return errorCode == LOCATION_SUCCESS ? "" : errorInfo + " #" + errorCode;
    }

    public int getLocationType() {
        return locationType;
    }

    public int getSatellites() {
        return getExtras() == null ? 0 : getExtras().getInt("satellites");
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    /** AMap's city phone code: Android's Geocoder has none. */
    public String getCityCode() {
        return "";
    }

    public String getDistrict() {
        return district;
    }

    /** AMap's district code: Android's Geocoder has none. */
    public String getAdCode() {
        return "";
    }

    public String getAddress() {
        return address;
    }

    public String getPoiName() {
        return poiName;
    }

    public AMapLocationQualityReport getLocationQualityReport() {
        return qualityReport;
    }
}
