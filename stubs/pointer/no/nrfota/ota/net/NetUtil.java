// Stand-in for the nrfota library's pointer.no.nrfota.ota.net.NetUtil (not served by Maven Central):
// downloads a firmware file with OkHttp 2, handing the response to the caller's callback.
package pointer.no.nrfota.ota.net;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

public class NetUtil {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Starts a GET of url; callback gets the response (or the failure) on OkHttp's thread. */
    public static void downLoadFirmware(String url, Callback callback) {
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
