/*
 * Each Robolectric test in the subclasses gets a new ImageSite over a new temporary folder, with
 * Config pointed at that site and the static caches emptied; the site is stopped after every test.
 * Subclasses open screens with start, act with click and poll with waitFor while the app's
 * background threads talk to the site. They then read the site's stored reports back through
 * reports.
 */
package com.jaltetix.finwod;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jaltetix.finwod.activity.MainActivity;

import imagesite.ImageSite;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the site's replacement on loopback for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTestBase {
    /**
     * Subclasses add to and read this site's data, and may stop and restart it within a test.
     */
    protected ImageSite site;
    /**
     * Root of the site's data; the app's cache folder sits inside it, so it goes away with the
     * temporary directory.
     */
    protected File folder;

    @Before
    public void startSite() throws Exception {
        folder = Files.createTempDirectory("site").toFile();
        site = new ImageSite(folder).start(0);
        // base() is read only after start, so every URL carries the address of the started site.
        Config.accessHost = site.base();
        Config.imageHost = site.base() + "/_image";
        Config.GAME_URL = site.base() + "/game.do";
        Config.CACHE_DIR = new File(folder, "caches").getPath();
        // ImageCache and talkList are static and would otherwise carry one test's pictures or
        // articles into the next test in the same JVM.
        ImageCache.clear();
        MainActivity.talkList.clear();
    }

    @After
    public void stopSite() {
        site.stop();
    }

    /** What the site stored of each report: type, id and label. */
    protected List<String> reports() throws Exception {
        List<String> out = new ArrayList<>();
        for (JSONObject c : site.comments()) {
            out.add(c.getString("commentType") + " " + c.getString("commentId") + " " + c.getString("label"));
        }
        return out;
    }

    /** Runs the main looper until the condition holds, as the app's threads answer. */
    protected static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Polls for at most 10 seconds of real time. Each round moves the main looper on by 20 ms
        // of virtual time, then sleeps 20 ms so background threads can post their answers.
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
        }
        // Reached only when the time ran out, failing with the name of what was awaited.
        assertTrue("timed out waiting for " + what, false);
    }

    /** Clicks the view and runs what the click posts. */
    protected static void click(View view) {
        view.performClick();
        // idle() runs only the main-looper tasks due by now; delayed tasks stay queued until a
        // later idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views and first loads exist on return.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The views of the given id below the root. */
    protected static <T extends View> List<T> find(View root, int id) {
        List<T> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> void collect(View view, int id, List<T> out) {
        if (view.getId() == id) {
            out.add((T) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }
}
