/*
 * Drives ImageActivity against the test site: the large picture, the strip of thumbnails and the
 * change, get, wallpaper and upload buttons. open builds the screen the way a photo-tab tap does
 * and waits until both the nine-item strip and the first picture are shown. MoveViewTest reuses
 * it. Toasts, the site's stored reports and pictures, and the shadowed wallpaper manager show what
 * each action did.
 */
package com.jaltetix.finwod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetix.finwod.Config;
import com.jaltetix.finwod.ImageCache;
import com.jaltetix.finwod.ImageInfo;
import com.jaltetix.finwod.R;
import com.jaltetix.finwod.SiteTestBase;
import com.jaltetix.finwod.util.HttpUtils;
import com.jaltetix.finwod.view.MoveView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class ImageActivityTest extends SiteTestBase {

    /** Opens the screen as a tap on the first picture of the photo tab does. */
    public static ImageActivity open() throws Exception {
        // Asks the site for the first image page directly and wraps its first entry as the
        // ImageInfo that the photo tab would pass in the intent.
        JSONObject first = new JSONArray(HttpUtils.get(Config.getSearchUrl() + "?type=image&pageNo=1")).getJSONObject(0);
        ImageActivity activity = start(ImageActivity.class,
                new Intent().putExtra("imageInfo", new ImageInfo(first, "small")));
        // With this site's data the strip ends with nine children; the picture wait follows, since
        // the two load separately.
        waitFor("strip", () -> activity.<LinearLayout>findViewById(R.id.id_gallery).getChildCount() == 9);
        waitFor("picture", () -> showing(activity, "晚霞", 480, 320));
        return activity;
    }

    /**
     * Both the title and the bitmap size must match, so a title set before its bitmap arrives does
     * not count as showing.
     */
    private static boolean showing(Activity activity, String name, int width, int height) {
        Bitmap image = activity.<MoveView>findViewById(R.id.moveView).getImage();
        return name.equals(activity.<TextView>findViewById(R.id.titleImage).getText().toString())
                && image.getWidth() == width && image.getHeight() == height;
    }

    private static String title(Activity activity) {
        return activity.<TextView>findViewById(R.id.titleImage).getText().toString();
    }

    @Test
    public void showsPictureWithStripAndTappedThumbnail() throws Exception {
        ImageActivity activity = open();
        // Opening the screen sends one view report for picture 1.
        waitFor("view report", () -> site.comments().size() == 1);
        assertEquals(List.of("image 1 view"), reports());
        LinearLayout strip = activity.findViewById(R.id.id_gallery);
        // Strip child i stands for ImageCache list entry i, so tapping child 3 must show entry 3.
        ImageInfo third = ImageCache.getImageList().get(3);
        click(strip.getChildAt(3));
        waitFor("tapped picture", () -> third.getName().equals(title(activity)));
        // Thumbnails arrive after the strip is built; the last child (index 8) having a drawable
        // marks the end of the downloads.
        waitFor("thumbnails", () -> ((android.widget.ImageView) strip.getChildAt(8)
                .findViewById(R.id.id_index_gallery_item_image)).getDrawable() != null);
    }

    @Test
    public void changeShowsNextUntilStripEnds() throws Exception {
        ImageActivity activity = open();
        // Clicks 1 to 8 each show the next list entry. The ninth click, after the loop, finds no
        // next picture and only toasts.
        for (int i = 1; i < 9; i++) {
            String name = ImageCache.getImageList().get(i).getName();
            click(activity.findViewById(R.id.radio_change));
            waitFor("picture " + i, () -> name.equals(title(activity)));
        }
        click(activity.findViewById(R.id.radio_change));
        assertEquals(activity.getString(R.string.toast_change_over), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getShowsFreshRandomSet() throws Exception {
        ImageActivity activity = open();
        click(activity.findViewById(R.id.radio_get));
        LinearLayout strip = activity.findViewById(R.id.id_gallery);
        // get replaces both the strip and ImageCache's list with a new set of eight, and the
        // screen then shows its first entry.
        waitFor("fresh strip", () -> strip.getChildCount() == 8 && ImageCache.getImageList().size() == 8);
        String first = ImageCache.getImageList().get(0).getName();
        waitFor("first of the set", () -> first.equals(title(activity)));
    }

    @Test
    public void wallpaperIsSetAndReported() throws Exception {
        ImageActivity activity = open();
        click(activity.findViewById(R.id.radio_wallpaper));
        // Checked without waiting, so the wallpaper is set and its toast shown within the click.
        assertEquals(activity.getString(R.string.toast_wallpaper_success), ShadowToast.getTextOfLatestToast());
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(480, wallpaper.getWidth());
        // Two reports: the view from open and the wallpaper report.
        waitFor("report", () -> site.comments().size() == 2);
        assertTrue(reports().contains("image 1 壁纸"));
    }

    @Test
    public void uploadSendsPickedPictureUnderTypedName() throws Exception {
        ImageActivity activity = open();
        click(activity.findViewById(R.id.radio_upload));
        // The negative button of the upload dialog leads to the content picker checked below.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The picked uri answers with the bytes of one of the site's own pictures.
        shadowOf(activity.getContentResolver()).registerInputStream(uri,
                new FileInputStream(new File(folder, "files/p/4.jpg")));
        new File(Config.getExteralDirectory()).mkdirs();
        MoveView moveView = activity.findViewById(R.id.moveView);
        Bitmap before = moveView.getImage();
        // Delivering the result shows the upload panel and puts a new bitmap into MoveView, as the
        // next asserts check.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        View panel = activity.findViewById(R.id.layout_photo);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertNotSame(before, moveView.getImage());

        activity.<EditText>findViewById(R.id.labelText).setText("我的古塔");
        click(activity.findViewById(R.id.bt_send));
        waitFor("success", () -> activity.getString(R.string.toast_commit_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, panel.getVisibility());
        // The new picture is the last the site holds; its url is a path under the site's files
        // folder, where the uploaded bytes must be.
        JSONObject added = site.pictures().get(site.pictures().size() - 1);
        assertEquals("我的古塔", added.getString("name"));
        assertTrue(new File(folder, "files" + added.getString("url")).length() > 0);

        // With the site down the same send must fail and toast. The site is started again before
        // the test ends, so the @After stop meets a running site.
        site.stop();
        click(activity.findViewById(R.id.bt_send));
        waitFor("failure", () -> activity.getString(R.string.toast_commit_fail).equals(ShadowToast.getTextOfLatestToast()));
        site.start(0);
    }
}
