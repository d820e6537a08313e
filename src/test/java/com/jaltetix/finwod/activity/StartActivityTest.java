/*
 * Tests the launch screen: the launcher intent opens StartActivity, which shows its start text and
 * then moves on to MainActivity, including when the site is down. offerUpdate makes the site offer
 * version 3 with a 20000-byte update file. It also has the package manager report signatures for
 * the installed app and for the downloaded archive. The tests then follow the notice dialog
 * through download and install, deletion of an archive signed with another key, and cancel.
 */
package com.jaltetix.finwod.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.text.Html;
import android.widget.TextView;

import com.jaltetix.finwod.R;
import com.jaltetix.finwod.SiteTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class StartActivityTest extends SiteTestBase {

    private StartActivity launch() {
        // Resolves the app's launcher intent, so the manifest must name StartActivity as the
        // launch entry.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jaltetix.finwod");
        assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
        return start(StartActivity.class, intent);
    }

    @Test
    public void showsStartTextAndGoesOnToMain() throws Exception {
        StartActivity activity = launch();
        TextView text = activity.findViewById(R.id.tv_start);
        assertEquals(Html.fromHtml(activity.getString(R.string.html_start)).toString(), text.getText().toString());
        // peek leaves the intent queued; the activity moves on by itself after the start text.
        waitFor("MainActivity", () -> isMain(shadowOf(activity).peekNextStartedActivity()));
    }

    @Test
    public void siteDownToastsAndStillGoesOn() throws Exception {
        // Stopped before launch so the version check fails; the screen must still move on and
        // toast the network failure. The site is restarted for the @After stop.
        site.stop();
        StartActivity activity = launch();
        waitFor("MainActivity", () -> isMain(shadowOf(activity).peekNextStartedActivity()));
        waitFor("toast", () -> activity.getString(R.string.toast_get_net_fail).equals(ShadowToast.getTextOfLatestToast()));
        site.start(0);
    }

    /** Offers version 3 with an update file whose archive the package manager reads as signed by the given key. */
    private StartActivity offerUpdate(String archiveKey) throws Exception {
        File apk = new File(folder, "update.apk");
        // Zero bytes are enough, since the package manager's answer for the archive is set
        // directly below.
        Files.write(apk.toPath(), new byte[20000]);
        site.newVerCode = 3;
        site.updateFile = apk;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The installed app's signature, against which the downloaded archive's signature is
        // compared.
        shadowOf(pm).getInternalMutablePackageInfo("com.jaltetix.finwod").signatures =
                new Signature[] { new Signature("0a0b0c") };
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.jaltetix.finwod";
        archive.signatures = new Signature[] { new Signature(archiveKey) };
        // The app saves the download under this path in external storage, so the archive info must
        // be registered for exactly that path.
        shadowOf(pm).setPackageArchiveInfo(new File(Environment.getExternalStorageDirectory(), "finwod2.apk").getPath(), archive);
        StartActivity activity = launch();
        waitFor("notice dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return activity;
    }

    @Test
    public void newerVersionDownloadsAndInstalls() throws Exception {
        StartActivity activity = offerUpdate("0a0b0c");
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // The notice carries the offered version code 3.
        assertEquals("新版本 3 可以下载了", shadowOf(notice).getMessage().toString());
        click(notice.getButton(DialogInterface.BUTTON_POSITIVE));
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(download.findViewById(R.id.progress));
        waitFor("install intent", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File saved = new File(install.getData().getPath());
        // The whole 20000-byte file was saved before install, and the download dialog is gone by
        // then.
        assertEquals(20000, saved.length());
        assertFalse(download.isShowing());
    }

    @Test
    public void archiveSignedOtherwiseIsDeleted() throws Exception {
        StartActivity activity = offerUpdate("ffee");
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("toast", () -> activity.getString(R.string.toast_down_error).equals(ShadowToast.getTextOfLatestToast()));
        // With a different key the saved archive is deleted and nothing is started.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "finwod2.apk").exists());
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void cancelGoesOnToMain() throws Exception {
        StartActivity activity = offerUpdate("0a0b0c");
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        // Cancel moves on to MainActivity right away and finishes the start screen.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static boolean isMain(Intent intent) {
        return intent != null && MainActivity.class.getName().equals(intent.getComponent().getClassName());
    }
}
