/*
 * Checks that picking a country and then a city makes the app write weather frames to the
 * bracelet, and that in automatic mode a location update sends one as well, but no second one
 * within the hour. Location permissions are granted before Bound.start so that the app starts with
 * them. The count helper tallies the frames the bracelet received, and every step compares against
 * a count taken just before it.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

/** Country and city chosen, the forecast goes to the bracelet; by location at most once an hour. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    @Test
    public void chosenCityAndLocationSendTheForecast() throws Exception {
        StandIns s = StandIns.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Bound.start(s);

        CountryListActivity countries = Robolectric.buildActivity(CountryListActivity.class).setup().get();
        ListView list = countries.findViewById(R.id.listview);
        // The country list fills asynchronously; two entries are expected. Clicking position 1
        // starts CityListActivity with an intent that is then replayed into a real activity.
        Bound.waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        Intent toCities = shadowOf(countries).getNextStartedActivity();
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, toCities).setup().get();
        ListView cityList = cities.findViewById(R.id.listview);
        Bound.waitFor(() -> cityList.getAdapter().getCount() == 2);
        // The count is taken before the city click, so only frames caused by that click make the
        // wait succeed.
        int before = count(s);
        cityList.performItemClick(null, 0, 0);
        Bound.waitFor(() -> count(s) > before);
        // The city screen finishes itself once the forecast has been sent.
        assertTrue(cities.isFinishing());

        // automatic: a location fix sends the forecast of that place, at most once an hour (the app times it by the wall clock)
        com.lanvofen.commcenter.utils.SPUtils.put(RuntimeEnvironment.getApplication(), "isAuto", true);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadowLm = shadowOf(lm);
        shadowLm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowLm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Sixteen seconds of main-looper time run the work the app queued after the providers were
        // enabled, before any location arrives.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        int beforeFix = count(s);
        shadowLm.simulateLocation(fix(51.5, -0.1));
        Bound.waitFor(() -> count(s) > beforeFix);
        // afterFix is read only after this extra wait, so any frame still coming from the first
        // location counts in the baseline and not against the once-an-hour check.
        Bound.waitFor(() -> true);
        int afterFix = count(s);
        // Ten minutes of looper time is under an hour. Because the app measures the hour by the
        // wall clock, which the looper does not move, the second location at the same place must
        // leave the count unchanged.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        shadowLm.simulateLocation(fix(51.5, -0.1));
        Bound.waitFor(() -> true);
        assertEquals(afterFix, count(s));
        s.stop();
    }

    /**
     * Stamps the location with the current wall-clock time and the SystemClock elapsed time, so
     * the LocationManager shadow delivers it as a current reading.
     */
    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** How many weather frames (0x84) the phone has written to the bracelet. */
    private static int count(StandIns s) {
        int n = 0;
        for (byte[] f : s.bracelet.received) {
            // Byte 3 of each received frame is its command. The & 0xFF is needed because byte 0x84
            // is -124 as a signed byte and would never equal 0x84.
            if ((f[3] & 0xFF) == 0x84) {
                n++;
            }
        }
        return n;
    }
}
