/*
 * Opens the talk tab, waits for its ten articles, taps the row at list position 1 and starts
 * ContentActivity from the intent MainActivity fired. The test then checks that prev and next move
 * the WebView between article ids 12 and 3. It also checks that the opening view and each step
 * reach the site as a words report in order. reported waits on the site alone, so the reports must
 * be sent without the main looper running.
 */
package com.jaltetix.finwod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.jaltetix.finwod.Config;
import com.jaltetix.finwod.R;
import com.jaltetix.finwod.SiteTestBase;

import org.junit.Test;

import java.util.List;

public class ContentActivityTest extends SiteTestBase {

    @Test
    public void showsArticleWrapsBothEndsAndReportsEachStep() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        click(main.findViewById(R.id.radio_talk));
        waitFor("articles", () -> MainActivity.talkList.size() == 10);
        // List position 1 is the article whose page has id 12, as the next wait confirms.
        main.<android.widget.ListView>findViewById(R.id.talk_listView).performItemClick(null, 1, 1);
        ContentActivity activity = start(ContentActivity.class, shadowOf(main).getNextStartedActivity());
        WebView wv = activity.findViewById(R.id.content);
        waitFor("article page", () -> (Config.getWordsViewUrl() + "?id=12").equals(shadowOf(wv).getLastLoadedUrl()));

        reported(1);

        // With the main looper still: the page loads at once and the report goes out on its own.
        activity.findViewById(R.id.radio_prev).performClick();
        // Checked straight after performClick with no idle, so the page load must happen inside
        // the click itself.
        assertEquals(Config.getWordsViewUrl() + "?id=3", shadowOf(wv).getLastLoadedUrl());
        reported(2);
        activity.findViewById(R.id.radio_next).performClick();
        assertEquals(Config.getWordsViewUrl() + "?id=12", shadowOf(wv).getLastLoadedUrl());
        reported(3);

        assertEquals(List.of("words 12 view", "words 3 prev", "words 12 next"), reports());
    }

    /** Waits, without running the main looper, until the site holds the given number of reports. */
    private void reported(int count) throws Exception {
        // The loop ends as soon as the site holds count reports. After 10 seconds the assertion
        // fails and lists what did arrive.
        for (long end = System.nanoTime() + 10_000_000_000L; site.comments().size() < count; Thread.sleep(20)) {
            assertTrue("reports " + reports(), System.nanoTime() < end);
        }
    }
}
