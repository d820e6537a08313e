/*
 * Does the host's part in starting the app here: Android is Robolectric. It starts the site's
 * replacement on a free loopback port, points Config.accessHost at it, launches the manifest's
 * launcher activity, follows the Intent that it starts into MainActivity, waits for the photo
 * waterfall to fill and prints what the screen shows. Run it with the README's start command; the
 * default test run leaves it out.
 */
package imagesite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jaltetix.finwod.Config;
import com.jaltetix.finwod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        File folder = Files.createTempDirectory("imagesite").toFile();
        ImageSite site = new ImageSite(folder).start(0);
        Config.accessHost = site.base();
        Config.CACHE_DIR = new File(folder, "caches").getPath();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.jaltetix.finwod");
            Activity start = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            System.out.println("start: " + ((TextView) start.findViewById(R.id.tv_start)).getText());
            Intent next = null;
            for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(start).getNextStartedActivity();
                Thread.sleep(50);
            }
            Activity main = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            List<TextView> scores = new ArrayList<>();
            for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(100)) {
                shadowOf(Looper.getMainLooper()).idle();
                scores.clear();
                collect(main.findViewById(R.id.layoutContent), scores);
                if (scores.size() >= site.pictures().size()) {
                    break;
                }
            }
            System.out.println("screen: " + main.getClass().getSimpleName() + ", tab "
                    + ((RadioButton) main.findViewById(R.id.radio_photo)).getText()
                    + (((RadioButton) main.findViewById(R.id.radio_photo)).isChecked() ? " (checked)" : ""));
            for (TextView score : scores) {
                System.out.println("  picture, score " + score.getText());
            }
        } finally {
            site.stop();
        }
    }

    private static void collect(View view, List<TextView> scores) {
        if (view != null && view.getId() == R.id.waterfall_text) {
            scores.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), scores);
            }
        }
    }
}
