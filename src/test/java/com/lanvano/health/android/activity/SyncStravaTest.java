/*
 * Binds, shows and unbinds a Strava link from the third-party list screen. The binding screen's
 * button shows the server-reported status. Pressing it while unbound opens a web page from the
 * server, whose Authorize link the test follows over HTTP to mark the account bound. A pause and
 * resume makes the screen fetch the status again and show "disconnect". Pressing it once more
 * unbinds, and the server account and the button text are both checked.
 */
package com.lanvano.health.android.activity;

import static com.lanvano.health.android.activity.JobHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.lanvano.health.android.entity.UserBean;
import com.lanvofen.ifit.android.R;
import com.lanvofen.standin.StandInServers;
import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SyncStravaTest {

    @Test
    public void bindThroughWebPageShowStatusAndUnbind() throws Exception {
        StandIns s = StandIns.start();
        StandInServers.Account account = s.servers.register("runner@example.com", "secret1");
        UserBean.getInstance().userid = String.valueOf(account.id);

        SyncThirdListActivity list = Robolectric.buildActivity(SyncThirdListActivity.class).setup().get();
        list.findViewById(R.id.strava_tv).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        ActivityController<SyncStravaActivity> controller = Robolectric.buildActivity(SyncStravaActivity.class, open).setup();
        SyncStravaActivity strava = controller.get();
        Button button = strava.findViewById(R.id.conn_btn);
        // the button answers once the status ("0": not bound) has come
        await(() -> {
            button.performClick();
            return shadowOf(strava).peekNextStartedActivity() != null;
        });
        assertEquals(strava.getString(R.string.connect), button.getText().toString());
        Intent web = shadowOf(strava).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The page is requested with the account id as userId, so the server knows which account
        // to bind.
        assertEquals(s.servers.serverUrl() + "bandStava?userId=" + account.id, url);
        // the person taps the page's Authorize link
        String html;
        try (InputStream in = new URL(url).openStream()) {
            // The delimiter \A matches only at the start of input, so next() returns the whole
            // page as one token.
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // The leading greedy (?s).* makes the capture take the last href in the page. &amp; is
        // unescaped so the query string is usable as a URL.
        String link = html.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1").replace("&amp;", "&");
        // The link is resolved against the page URL, so relative links work too. Opening and
        // closing the stream is enough to send the GET that binds.
        new URL(new URL(url), link).openStream().close();
        assertTrue(account.stravaBound);

        // The screen reads its status again on resume; without the pause and resume the button
        // would keep showing "connect".
        controller.pause().resume();
        await(() -> strava.getString(R.string.disconnect).equals(button.getText().toString()));
        button.performClick();
        // Both the server flag and the button must change back, so the wait covers the unbind
        // request and the screen's refresh.
        await(() -> !account.stravaBound && strava.getString(R.string.connect).equals(button.getText().toString()));
        s.stop();
    }
}
