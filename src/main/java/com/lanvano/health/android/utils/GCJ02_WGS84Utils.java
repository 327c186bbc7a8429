/*
 * gcj02_To_Wgs84 first rejects points outside a rough rectangle. It then computes the offset as
 * polynomials in x and y, measured from longitude 105 and latitude 35, plus the sine terms from
 * wave. Finally it scales the offset into degrees by the earth's curvature radii at the given
 * latitude. The offset is evaluated only once, so the result is a one-step approximation rather
 * than an exact inverse.
 */
package com.lanvano.health.android.utils;

/**
 * Converts China's GCJ-02 coordinates (as AMap reports them) back to WGS-84, by subtracting the
 * GCJ-02 offset worked out at the given point. Points outside China are returned unchanged.
 */
public class GCJ02_WGS84Utils {

    /**
     * The ellipsoid's semi-major axis in metres and its eccentricity squared; below they give the
     * curvature radii.
     */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static LocateInfo gcj02_To_Wgs84(double lat, double lon) {
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new LocateInfo(lat, lon);
        }
        double x = lon - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + wave(x, y * Math.PI, 160.0, 320.0);
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + wave(x, x * Math.PI, 150.0, 300.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // Divides by the meridian radius of curvature, A(1-EE)/magic^1.5, times PI/180, which
        // turns the offset into degrees of latitude.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        // Divides by the prime-vertical radius, A/sqrt(magic), times cos(lat) and PI/180: the
        // length of one degree of longitude at this latitude.
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        // The offset is subtracted because GCJ-02 adds it to WGS-84.
        return new LocateInfo(lat - dLat, lon - dLon);
    }

    /** The periodic terms of an offset; t is y*PI for the latitude and x*PI for the longitude. */
    private static double wave(double x, double t, double c1, double c2) {
        // The first group depends on x alone; the other two use t, so the latitude and longitude
        // offsets get different periods.
        double r = (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        r += (20.0 * Math.sin(t) + 40.0 * Math.sin(t / 3.0)) * 2.0 / 3.0;
        r += (c1 * Math.sin(t / 12.0) + c2 * Math.sin(t / 30.0)) * 2.0 / 3.0;
        return r;
    }

    public static class LocateInfo {
        private final double latitude;
        private final double longitude;

        public LocateInfo(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
