package com.jaltetix.finwod.activity;

import static org.junit.Assert.assertEquals;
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
        main.<android.widget.ListView>findViewById(R.id.talk_listView).performItemClick(null, 1, 1);
        ContentActivity activity = start(ContentActivity.class, shadowOf(main).getNextStartedActivity());
        WebView wv = activity.findViewById(R.id.content);
        waitFor("article page", () -> (Config.getWordsViewUrl() + "?id=12").equals(shadowOf(wv).getLastLoadedUrl()));

        click(activity.findViewById(R.id.radio_prev));
        waitFor("last article", () -> (Config.getWordsViewUrl() + "?id=3").equals(shadowOf(wv).getLastLoadedUrl()));
        click(activity.findViewById(R.id.radio_next));
        waitFor("first again", () -> (Config.getWordsViewUrl() + "?id=12").equals(shadowOf(wv).getLastLoadedUrl()));

        assertEquals(List.of("words 12 view", "words 3 prev", "words 12 next"), reports());
    }
}
