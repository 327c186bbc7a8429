package com.lanvofen.ifit.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvano.health.android.HomeFragment;
import com.lanvano.health.android.activity.MainActivity;
import com.lanvano.health.android.activity.RepeaterActivity;
import com.lanvofen.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;

/**
 * The program's start in its host: Robolectric creates App from the manifest, the launcher
 * intent opens RepeaterActivity, and after the splash's 3 s the activity it starts (MainActivity)
 * is created. Writes target/start-screen.png and target/start-screen.txt (the visible texts).
 * README: mvn -B test -Dtest=AppStartTest -Dtest.redirect=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStartTest {

    /** Launches the app as Android would and follows the splash to the main screen. */
    public static MainActivity startToMain() {
        // The intent is the one the manifest's launcher entry yields, so the splash receives what
        // a real launch gives it. The activity class is still named explicitly below.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(RepeaterActivity.class, launch).setup().get();
        // Moving the main looper's clock on by 3 s runs the splash's delayed work. With less time,
        // isFinishing stays false and no activity has been started.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        // Robolectric only records the started intent, so MainActivity has to be built by hand
        // from it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // This idle lets anything posted during setup run before callers inspect the screen.
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void startShowsMainScreenWithItsTabs() throws Exception {
        StandIns standIns = StandIns.start();
        StandIns.bootServices();
        MainActivity main = startToMain();
        // isShown is true only when the view and all of its ancestors are visible, so each tab
        // must really be on screen.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
        for (int id : new int[]{R.id.tab_home_rl, R.id.tab_step_rl, R.id.tab_moments_rl, R.id.tab_mine_rl}) {
            assertTrue(main.findViewById(id).isShown());
        }

        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. At xhdpi's factor of 2, the 360x720 dp
        // qualifier gives a 720x1440 px window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // for FileOutputStream to open the file.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File txt = new File("target/start-screen.txt");
        try (PrintWriter out = new PrintWriter(txt, "UTF-8")) {
            writeTexts(root, out);
        }
        System.out.println("Main screen: " + png.getAbsolutePath() + "\nVisible texts: " + txt.getAbsolutePath());
        standIns.stop();
    }

    /**
     * Walks the tree depth first in child order and prints each shown TextView's non-empty text on
     * its own line. A hidden view ends the walk for its whole subtree, since none of its
     * descendants can be shown. Buttons and edit fields are TextViews, so their texts appear too.
     */
    private static void writeTexts(View view, PrintWriter out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
