// Stand-in for AMap's com.amap.api.location.AMapLocationClient (not served by Maven Central): hands
// the request on to Android's LocationManager (gps and/or network by the option's mode), reports each
// fix on the main thread as an AMapLocation with its Geocoder address, and reports a missing
// permission (12) or no enabled provider (13) as AMap does, through the same listener.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.onceLocation) {
                stopLocation();
            }
            deliver(location, LocationManager.GPS_PROVIDER.equals(location.getProvider())
                    ? AMapLocation.LOCATION_TYPE_GPS : AMapLocation.LOCATION_TYPE_NETWORK);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stopLocation();
        List<String> providers = new ArrayList<>();
        boolean gps = option.mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving;
        boolean network = option.mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors;
        if (gps && option.gpsFirst) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (network) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        if (gps && !option.gpsFirst) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        List<String> enabled = new ArrayList<>();
        for (String p : providers) {
            if (manager != null && manager.getAllProviders().contains(p) && manager.isProviderEnabled(p)) {
                enabled.add(p);
            }
        }
        if (enabled.isEmpty()) {
            fail(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "no location provider enabled");
            return;
        }
        try {
            if (option.locationCacheEnable) {
                Location last = null;
                for (String p : enabled) {
                    Location l = manager.getLastKnownLocation(p);
                    if (l != null && (last == null || l.getTime() > last.getTime())) {
                        last = l;
                    }
                }
                if (last != null) {
                    final Location cached = last;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(cached, AMapLocation.LOCATION_TYPE_CACHE);
                        }
                    });
                    if (option.onceLocation) {
                        return;
                    }
                }
            }
            for (String p : enabled) {
                manager.requestLocationUpdates(p, option.interval, 0f, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "missing location permission");
        }
    }

    public void stopLocation() {
        if (manager != null) {
            manager.removeUpdates(updates);
        }
    }

    public void onDestroy() {
        stopLocation();
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    private void fail(int code, String info) {
        final AMapLocation location = new AMapLocation("");
        location.errorCode = code;
        location.errorInfo = info;
        handler.post(new Runnable() {
            @Override
            public void run() {
                send(location);
            }
        });
    }

    private void deliver(Location fix, int type) {
        // This stub passes LocationManager's coordinates on unchanged. AMap's own client reports
        // coordinates inside China in the GCJ-02 system, so positions there differ from what AMap
        // gives.
        final AMapLocation location = new AMapLocation(fix);
        location.locationType = type;
        location.qualityReport.gpsSatellites = location.getSatellites();
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            location.qualityReport.wifiAble = wifi != null && wifi.isWifiEnabled();
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            location.qualityReport.networkType = info == null ? "" : info.getTypeName();
        } catch (RuntimeException ignored) {
            // no permission to read the network state: the report keeps its defaults
        }
        if (!option.needAddress || !Geocoder.isPresent()) {
            send(location);
            return;
        }
        final Locale locale = option.geoLanguage == AMapLocationClientOption.GeoLanguage.ZH ? Locale.CHINA
                : option.geoLanguage == AMapLocationClientOption.GeoLanguage.EN ? Locale.ENGLISH : Locale.getDefault();
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                try {
                    List<Address> found = new Geocoder(context, locale).getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        location.setAddress(found.get(0));
                    }
                } catch (Exception ignored) {
                    // no address service: the fix goes out without an address
                }
                location.qualityReport.netUseTime = SystemClock.elapsedRealtime() - start;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        send(location);
                    }
                });
            }
        }).start();
    }

    private void send(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
