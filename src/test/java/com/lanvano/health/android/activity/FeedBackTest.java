/*
 * Sends feedback with pictures. Four PNGs are put in the gallery, and the picker must refuse a
 * fourth choice with the amount-limit toast. The three picked pictures are handed back to
 * FeedBackActivity as an activity result. Submitting must then deliver the typed text and three
 * picture URLs to the StandIns servers, followed by the success toast.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvano.health.android.MineFragment;
import com.lanvofen.ifit.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

/** Feedback with up to three pictures. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    @Test
    public void feedbackGoesWithAtMostThreePictures() throws Exception {
        MainActivity main = LoggedIn.start();
        main.findViewById(R.id.tab_mine_rl).performClick();
        ShadowLooper.idleMainLooper();
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        mine.getView().findViewById(R.id.feedback_rl).performClick();
        FeedBackActivity feedback = LoggedIn.next(main, FeedBackActivity.class);
        GridView grid = feedback.findViewById(R.id.feed_back_gridview);

        // Four pictures, one more than the limit lets through.
        LoggedIn.pictures("a", "b", "c", "d");
        // Position 0 of the empty feedback grid opens the picker.
        grid.performItemClick(null, 0, 0);
        PhotoPickerActivity picker = LoggedIn.next(feedback, PhotoPickerActivity.class);
        GridView pictures = picker.findViewById(R.id.grid);
        // Clicks positions 1 to 4, so the fourth pick is the one refused.
        for (int position = 1; position <= 4; position++) {
            pictures.performItemClick(null, position, position);
        }
        assertEquals(picker.getString(R.string.mis_msg_amount_limit), LoggedIn.toast());
        picker.findViewById(R.id.menu_btn).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not route a finished activity's result back to its caller, so the
        // picker's result intent is delivered by hand, paired with the intent that started it.
        shadowOf(feedback).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Three thumbnails show that the refused fourth pick was not added.
        assertEquals(3, grid.getAdapter().getCount());

        ((TextView) feedback.findViewById(R.id.more_yjfk_content)).setText("The strap came loose");
        feedback.findViewById(R.id.sumbit_btn).performClick();
        JobHost.await(() -> !LoggedIn.standIns.servers.feedback.isEmpty());
        Map<String, String> sent = LoggedIn.standIns.servers.feedback.get(0);
        assertEquals("The strap came loose", sent.get("remark"));
        // picUrl is a single comma-joined string, so splitting it gives one entry per uploaded
        // picture.
        assertEquals(3, sent.get("picUrl").split(",").length);
        // The success toast can come after the request is recorded, so it is awaited on its own.
        JobHost.await(() -> feedback.getString(R.string.send_success).equals(LoggedIn.toast()));
        LoggedIn.standIns.stop();
    }
}
