/*
 * Walks the Chinese-locale FAQ from the Me tab through three screens. CommonPrombleActivity loads
 * the category list. CommonPrombleActivity2 lists the chosen category's questions. WebViewActivity
 * loads the answer page from the StandIns servers, with a URL built from both choices.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvano.health.android.MineFragment;
import com.lanvofen.ifit.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The FAQ (shown for Chinese): categories, their questions, the answer page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class FaqTest {

    @Test
    public void categoryThenQuestionOpensItsAnswerPage() throws Exception {
        MainActivity main = LoggedIn.start();
        main.findViewById(R.id.tab_mine_rl).performClick();
        // Runs the tab click's fragment transaction, so the fragment is found in content_frame.
        ShadowLooper.idleMainLooper();
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        mine.getView().findViewById(R.id.cjwt_rl).performClick();
        CommonPrombleActivity types = LoggedIn.next(main, CommonPrombleActivity.class);
        ListView typeList = types.findViewById(R.id.common_problem_list);
        // The category list fills asynchronously, so the adapter is awaited before it is counted.
        JobHost.await(() -> typeList.getAdapter() != null);
        assertEquals(2, typeList.getAdapter().getCount());
        // Picks position 1, the second of the two categories, titled "Data".
        typeList.performItemClick(null, 1, 1);

        CommonPrombleActivity2 questions = LoggedIn.next(types, CommonPrombleActivity2.class);
        assertEquals("Data", ((TextView) questions.findViewById(R.id.title_tv)).getText().toString());
        ListView questionList = questions.findViewById(R.id.common_problem_list);
        assertEquals(1, questionList.getAdapter().getCount());
        questionList.performItemClick(null, 0, 0);

        WebViewActivity page = LoggedIn.next(questions, WebViewActivity.class);
        assertEquals("My steps are not shown", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        // type=2 follows from choosing the second category and item=0 from choosing the first
        // question. The URL is built on the StandIns servers' base URL.
        assertEquals(LoggedIn.standIns.servers.serverUrl() + "faq?type=2&item=0",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        LoggedIn.standIns.stop();
    }
}
