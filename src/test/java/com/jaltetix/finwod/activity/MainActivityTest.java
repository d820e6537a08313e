/*
 * Drives MainActivity's tabs against the test site. The photo tab shows a paged waterfall of
 * pictures and the talk tab a pull-down article list that refreshes and loads more. The search tab
 * runs keyword searches for pictures or articles. The game, about and pay parts and the
 * double-back exit are covered too. Results are read from the view tree with find, from the static
 * talkList, from toasts and from intents the activity started. The site's data fixes the counts:
 * eight pictures and ten first-page articles.
 */
package com.jaltetix.finwod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jaltetix.finwod.Config;
import com.jaltetix.finwod.ImageInfo;
import com.jaltetix.finwod.R;
import com.jaltetix.finwod.SiteTestBase;
import com.jaltetix.finwod.util.HttpUtils;
import com.jaltetix.finwod.view.KeywordsFlow;
import com.jaltetix.finwod.view.LazyScrollView;
import com.jaltetix.finwod.view.PulldownView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MainActivityTest extends SiteTestBase {

    /**
     * The photo tab loads on start without a tap, as the first test relies on.
     */
    private MainActivity main() {
        return start(MainActivity.class, new Intent());
    }

    private static void waitForToast(String text) throws Exception {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void photoTabShowsWaterfallAndOpensImage() throws Exception {
        MainActivity activity = main();
        View tab = activity.findViewById(R.id.layoutContent);
        // The waterfall fills in as downloads answer, so the test waits for all eight score
        // labels.
        waitFor("eight pictures", () -> find(tab, R.id.waterfall_text).size() == 8);
        List<TextView> scores = find(tab, R.id.waterfall_text);
        int sum = 0;
        for (TextView score : scores) {
            sum += Integer.parseInt(score.getText().toString());
        }
        assertEquals(3 + 5 + 8 + 2 + 6 + 1 + 4, sum);
        click(find(tab, R.id.waterfall_image).get(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), intent.getComponent().getClassName());
        ImageInfo info = (ImageInfo) intent.getSerializableExtra("imageInfo");
        // Picture urls on this site start with /p/.
        assertTrue(info.getUrl().startsWith("/p/"));

        click(activity.findViewById(R.id.radio_photo));
        // Tapping the photo tab again leaves one child in the content, so the waterfall is
        // replaced rather than added to.
        assertEquals(1, ((ViewGroup) tab).getChildCount());
    }

    @Test
    public void waterfallLoadsNextPageAtBottomThenToastsOver() throws Exception {
        File jpeg = new File(folder, "files/p/1.jpg");
        // Together with the eight pictures already there, 25 uploads give 33. With pages of 15 the
        // waterfall grows 15, 30, then 33.
        for (int i = 0; i < 25; i++) {
            String url = new JSONObject(HttpUtils.post(Config.getImageUploadUrl(), jpeg)).getString("url");
            Map<String, String> form = new HashMap<>();
            form.put("name", "上传" + i);
            form.put("url", url);
            HttpUtils.post(Config.getImageInputUrl(), form);
        }
        MainActivity activity = main();
        View tab = activity.findViewById(R.id.layoutContent);
        waitFor("first page", () -> find(tab, R.id.waterfall_text).size() == 15);
        LazyScrollView scroll = (LazyScrollView) find(tab, R.id.waterfall_scroll).get(0);
        scroll.scrollTo(0, 100000);
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        waitFor("second page", () -> find(tab, R.id.waterfall_text).size() == 30);
        // Lets delayed main-looper tasks from the last load run before the next scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        waitFor("third page", () -> find(tab, R.id.waterfall_text).size() == 33);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        waitForToast(activity.getString(R.string.toast_get_over));
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so the latch counts down only
        // after downloads queued before it finish. The idle that follows delivers their results,
        // and the count must still be 33.
        CountDownLatch downloaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(downloaded::countDown);
        assertTrue(downloaded.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(33, find(tab, R.id.waterfall_text).size());
    }

    @Test
    public void talkTabPullsNewerLoadsOlderAndOpensArticle() throws Exception {
        MainActivity activity = main();
        activity.findViewById(R.id.radio_talk).performClick();
        // The background load gets a second to answer while the main looper stands still. An empty
        // talkList then shows that its results are applied on the main thread only.
        Thread.sleep(1000); // the load's thread answers meanwhile, with the main looper still
        assertTrue("the list changes on the main thread alone", MainActivity.talkList.isEmpty());
        PulldownView list = activity.findViewById(R.id.talk_listView);
        // Twelve rows are the ten articles plus the pull-down head and the more foot.
        waitFor("ten articles", () -> list.getAdapter().getCount() == 12);
        assertEquals("晚霞之后", MainActivity.talkList.get(0).getString("title"));

        site.addArticle("新的一天", "<p>刚写好</p>");
        long t = SystemClock.uptimeMillis();
        // Down at y 10 and up at y 2000 is a long downward pull, which refreshes and puts the
        // newly added article first.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 2000, 0));
        waitFor("newer article first", () -> MainActivity.talkList.size() == 11);
        assertEquals("新的一天", MainActivity.talkList.get(0).getString("title"));
        waitFor("refresh shown", () -> ((TextView) list.findViewById(R.id.head_lastUpdatedTextView))
                .getText().toString().startsWith(activity.getString(R.string.pull_to_refresh_update)));

        click(list.findViewById(R.id.listview_foot_more));
        // The more foot appends two older articles to the eleven, so the last index is 12.
        waitFor("older articles last", () -> MainActivity.talkList.size() == 13);
        assertEquals("清晨的集市", MainActivity.talkList.get(12).getString("title"));
        click(list.findViewById(R.id.listview_foot_more));
        waitForToast(activity.getString(R.string.toast_get_over));
        assertEquals(13, MainActivity.talkList.size());

        // Moves to the end so that the top-scrolling tap has something to undo; at most position 1
        // allows for the head row.
        list.setSelection(12);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getFirstVisiblePosition() > 0);
        click(activity.findViewById(R.id.home_layout_top_scrolling));
        assertTrue(list.getFirstVisiblePosition() <= 1);

        // Position 2 is talkList index 1, because position 0 is the head row.
        list.performItemClick(null, 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("index", -1));
    }

    @Test
    public void searchTabSearchesTappedKeywordAndClears() throws Exception {
        MainActivity activity = main();
        Config.initData(activity);
        click(activity.findViewById(R.id.radio_search));
        KeywordsFlow flow = activity.findViewById(R.id.keywordsFlow);
        // The search tab fills the flow with exactly MAX keyword views.
        assertEquals(KeywordsFlow.MAX, flow.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View bar = (View) activity.findViewById(R.id.edtSearch).getParent();
        // The flow takes the tab pager's height less the search bar's.
        assertEquals(activity.findViewById(R.id.tabpager).getHeight() - bar.getHeight(), flow.getHeight());
        TextView tapped = (TextView) flow.getChildAt(0);
        String keyword = tapped.getText().toString();
        click(tapped);
        EditText box = activity.findViewById(R.id.edtSearch);
        assertEquals(keyword, box.getText().toString());
        click(activity.findViewById(R.id.searchButton));
        FrameLayout content = activity.findViewById(R.id.searchContent);
        // Child 1 of searchContent holds the results: a picture waterfall for this keyword and a
        // PulldownView for the typed text below.
        assertTrue(content.getChildAt(1) instanceof LazyScrollView);
        int expected = 0;
        // A picture counts when its keywords or its name contain the keyword, and the search must
        // show exactly that many.
        for (JSONObject p : site.pictures()) {
            expected += p.getString("keywords").contains(keyword) || p.getString("name").contains(keyword) ? 1 : 0;
        }
        // Copied into an effectively final local so the lambda can read it.
        int count = expected;
        waitFor("matching pictures", () -> find(content, R.id.waterfall_text).size() == count);

        click(activity.findViewById(R.id.search_words));
        assertEquals("", box.getText().toString());
        // Clearing leaves only the keyword flow's child in searchContent.
        assertEquals(1, content.getChildCount());
        box.setText("心情");
        click(activity.findViewById(R.id.searchButton));
        assertTrue(content.getChildAt(1) instanceof PulldownView);
        waitFor("matching articles", () -> MainActivity.talkList.size() == 3);
        waitFor("picture of 猫的午后", () -> picture(content, "猫的午后").getDrawable() != null);
        // Among the article results, 猫的午后's row shows a picture and 夜班公交's picture view is hidden.
        assertEquals(View.GONE, picture(content, "夜班公交").getVisibility());
        assertEquals(View.GONE, flow.getVisibility());

        click(activity.findViewById(R.id.searchClearBtn));
        assertEquals("", box.getText().toString());
        assertEquals(1, content.getChildCount());
        assertEquals(View.VISIBLE, flow.getVisibility());
    }

    /** The picture in the list row of the article with the given title. */
    private static ImageView picture(View list, String title) {
        // The title sits two levels below the row view, so the row is the title's grandparent.
        for (TextView t : MainActivityTest.<TextView>find(list, R.id.talk_item_title)) {
            if (title.equals(t.getText().toString())) {
                return ((View) t.getParent().getParent()).findViewById(R.id.talk_item_img);
            }
        }
        throw new AssertionError("no row of " + title);
    }

    @Test
    public void gameTabLoadsGameUrlOfVersionReply() throws Exception {
        MainActivity activity = main();
        // With GAME_URL emptied, initData's version reply is the only place the game tab can get
        // its address from.
        Config.GAME_URL = "";
        Config.initData(activity);
        click(activity.findViewById(R.id.radio_game));
        WebView wv = activity.findViewById(R.id.wv);
        assertEquals(site.base() + "/game.do", shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void aboutTabShowsVersionAndLinks() throws Exception {
        MainActivity activity = main();
        click(activity.findViewById(R.id.radio_about));
        assertEquals("版本：2.0", ((TextView) activity.findViewById(R.id.txt_version)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.txt_about)).getUrls().length > 0);
    }

    @Test
    public void payToastsEachResult() throws Exception {
        MainActivity activity = main();
        click(activity.findViewById(R.id.radio_about));
        try {
            click(activity.findViewById(R.id.pay));
            waitForToast("支付失败");
            PayTask.setResultStatus("9000");
            click(activity.findViewById(R.id.pay));
            waitForToast("支付成功");
            PayTask.setResultStatus("8000");
            click(activity.findViewById(R.id.pay));
            waitForToast("支付结果确认中");
        } finally {
            // Puts back the status the first click met, so later tests see the default.
            PayTask.setResultStatus("6001");
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity activity = main();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only toasts.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The second press within two seconds calls System.exit. This manager turns that call into
        // a SecurityException so the test JVM survives. The empty checkPermission lets the manager
        // be removed again in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertTrue("no exit", false);
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // Exit threw, so the activity must have been finished before the exit call.
        assertTrue(activity.isFinishing());
    }
}
