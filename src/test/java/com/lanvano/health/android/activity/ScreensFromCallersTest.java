/*
 * Opens single screens with the intents their callers would send and checks what each shows or
 * returns. An FAQ entry leads to WebViewActivity with its title and URL, and WechatSportsActivity
 * renders its code as an image. PhotoPickerActivity lists pictures from the Pictures provider and
 * caps the selection, and an offline broadcast closes MainActivity and opens login. Pictures.paths
 * is static and shared, so a test must set it before the provider is queried.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvano.health.android.entity.CommonProblemBean;
import com.lanvano.health.android.utils.PhotoPicker;
import com.lanvofen.ifit.android.AppStartTest;
import com.lanvofen.ifit.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreensFromCallersTest {

    /**
     * The app's toasts use a custom view whose text sits in the conn_state TextView; only the
     * latest toast is read, so call this right after the action that shows it.
     */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.conn_state)).getText().toString();
    }

    @Test
    public void faqEntryOpensItsPageWithTitle() {
        CommonProblemBean bean = new CommonProblemBean();
        bean.problemtypename = "Bracelet";
        CommonProblemBean.CommonProbleDetail detail = new CommonProblemBean.CommonProbleDetail();
        detail.title = "How to charge";
        detail.contenturl = "http://127.0.0.1:8080/faq/1.html";
        bean.list = Arrays.asList(detail);
        // The list screen takes its whole content from the bean in the "CommonProblemBean" extra;
        // the one detail becomes row 0.
        CommonPrombleActivity2 faq = Robolectric.buildActivity(CommonPrombleActivity2.class,
                new Intent().putExtra("CommonProblemBean", bean)).setup().get();
        ListView list = (ListView) faq.findViewById(R.id.common_problem_list);
        // Calls the list's item listener for position 0 with a freshly built row, so no layout
        // pass is needed.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent next = shadowOf(faq).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        assertEquals("How to charge", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        // The WebView shadow records the last URL loaded, which must be the entry's contenturl
        // unchanged.
        assertEquals(detail.contenturl, shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void wechatSportsShowsTheBraceletCodeAsQrCode() {
        WechatSportsActivity screen = Robolectric.buildActivity(WechatSportsActivity.class,
                new Intent().putExtra("extra_code", "http://we.example/d/AbC123")).setup().get();
        // Only checks that a drawable was set, not what the image encodes.
        assertNotNull(((ImageView) screen.findViewById(R.id.qrcode_iv)).getDrawable());
    }

    /** The phone's pictures, as MediaStore lists them. */
    public static class Pictures extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; the test fills it before
         * registering, and a null array makes query throw.
         */
        static String[] paths;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row holds the path, the file name and 0L in that order, so the picker's
            // projection must have exactly three columns in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[]{path, new File(path).getName(), 0L});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void photoPickerReturnsTheChosenPicturesUpToItsCount() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        Pictures.paths = new String[3];
        for (int i = 0; i < 3; i++) {
            File f = new File(dir, "p" + i + ".jpg");
            f.createNewFile();
            Pictures.paths[i] = f.getAbsolutePath();
        }
        // Registers Pictures under the authority "media", so the picker's queries for pictures
        // reach it.
        Robolectric.setupContentProvider(Pictures.class, "media");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // count(2) caps the selection, showCamera(true) adds a grid cell, and 7 is the request
        // code the result goes back under.
        PhotoPicker.create().showCamera(true).count(2).multi().start(caller, 7);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();

        GridView grid = (GridView) picker.findViewById(R.id.grid);
        // Three pictures plus the camera cell give 4 grid items.
        assertEquals(4, grid.getAdapter().getCount());
        for (int i = 1; i <= 3; i++) {
            // Positions 1 to 3 hold the three pictures; the third click exceeds count 2, is
            // refused and shows the limit toast.
            grid.performItemClick(null, i, i);
        }
        assertEquals(picker.getString(R.string.mis_msg_amount_limit), toastText());
        picker.findViewById(R.id.menu_btn).performClick();
        // menu_btn confirms, and the result lists only the two accepted pictures in the order they
        // were picked.
        ArrayList<String> result = shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result");
        assertEquals(Arrays.asList(Pictures.paths[0], Pictures.paths[1]), result);
    }

    @Test
    public void serverSignOutClosesTheScreensAndOpensLogin() {
        MainActivity main = AppStartTest.startToMain();
        // The app listens for this broadcast action; idling the looper delivers it before the
        // checks.
        main.sendBroadcast(new Intent("ferace_action_offline").putExtra("content", "Signed in elsewhere"));
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        assertEquals("Signed in elsewhere", toastText());
        // The server's "content" text is shown as a toast, and login is the next screen started.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
