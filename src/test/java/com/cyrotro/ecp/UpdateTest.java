/*
 * Starts MainActivity under Robolectric against a server whose app-version record each test sets
 * first, then checks what the start-up update check does with that record. A record that is not
 * newer gives neither a dialog nor a toast. A newer one gives a prompt, which cannot be declined
 * when the record is forced; accepting it downloads the package into the cache and hands it to the
 * installer. An empty MD5 gives a toast and no prompt, a hash that doesn't match the package gives
 * a toast and no install, and a missing install permission sends the user to settings first.
 * server is shared state from AppTestBase, so the @After method resets it to version 346 for the
 * next test.
 */
package com.cyrotro.ecp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.cyrotro.ecp.fuctions.tabbar.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The update check at start (job 1.4): version record, prompt, download, MD5 check, installer; unknown-sources permission. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestBase {
    /**
     * Served as the 3.4.7 package; the first test compares the cached file with these bytes one
     * for one, so any change made while downloading or writing shows up there.
     */
    private static final byte[] PACKAGE = "ECP package 3.4.7 (stand-in package)".getBytes(StandardCharsets.UTF_8);

    /** Back to a record that is not newer than the app (346), as the seed has. */
    @After
    public void noNewerVersion() {
        // The last argument is the forced flag: with true, the second test shows that the prompt
        // loses its decline button and becomes non-cancelable.
        server.setAppVersion(346, "3.4.6", "ECP package 3.4.6".getBytes(StandardCharsets.UTF_8), false);
    }


    private static String texts(Dialog dialog) {
        return ShellTest.texts(dialog.getWindow().getDecorView());
    }

    // job 1.4: declined on a first start, accepted on the next one
    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        server.setAppVersion(347, "3.4.7", PACKAGE, false);
        // setup() takes the activity through create, start and resume, so the update check is
        // already under way when the prompt is looked up by its text.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog prompt = shownAlert("发现新版本 3.4.7");
        assertTrue(shadowOf(prompt).isCancelable());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(1000);
        assertFalse(prompt.isShowing());
        // Declining dismisses the prompt and starts no installer activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        // A second start against the same record prompts again, so declining is not stored for
        // this version.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shownAlert("发现新版本 3.4.7").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The download is waited out by idling until an activity start is queued; peek leaves the
        // intent in place for getNextStartedActivity below.
        assertTrue(idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null));
        Intent install = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI from the app's FileProvider together with a read grant,
        // since it cannot read the app's cache directory on its own.
        assertEquals("com.cyrotro.ecp.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file is named after the version code, here 347, and lives in the cache directory.
        assertEquals("/cache/update_347.apk", install.getData().getPath());
        assertArrayEquals(PACKAGE, Files.readAllBytes(new File(again.getCacheDir(), "update_347.apk").toPath()));
    }

    @Test
    public void nothingIsShownWithoutANewerVersionAndAForcedOneCannotBeDeclined() {
        Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(1500);
        // With the seed record at 346, which is not newer, 1.5 seconds pass without any dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // The toast itself is the assertion message, so a failure shows what was shown.
        assertNull(ShadowToast.getTextOfLatestToast(), ShadowToast.getLatestToast());

        server.setAppVersion(347, "3.4.7", PACKAGE, true);
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog prompt = shownAlert("发现新版本 3.4.7");
        // A forced update hides the decline button and, with cancelable off, the prompt cannot be
        // dismissed.
        assertEquals(View.GONE, prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(prompt).isCancelable());
    }

    @Test
    public void incompleteRecordIsReportedWithoutPrompt() {
        server.setAppVersion(347, "3.4.7", PACKAGE, false);
        // An empty MD5 makes the record incomplete; the check reports it in a toast and shows no
        // prompt at all.
        server.setAppVersionMd5("");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(idleUntil(() -> ShadowToast.getLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("更新所需信息不完整"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void packageNotMatchingTheRecordIsNotInstalled() {
        server.setAppVersion(347, "3.4.7", PACKAGE, false);
        // A well-formed 32-digit hex hash that is not the hash of PACKAGE, so the check fails
        // after the download has finished.
        server.setAppVersionMd5("0123456789abcdef0123456789abcdef");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shownAlert("发现新版本 3.4.7").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The downloaded file is deleted once the check fails, not left in the cache.
        assertFalse(new File(main.getCacheDir(), "update_347.apk").exists());
    }

    @Test
    public void withoutInstallPermissionTheUserIsSentToSettingsThenChecked() {
        // Without install permission, the permission dialog comes first and the update prompt is
        // held back.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        server.setAppVersion(347, "3.4.7", PACKAGE, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog ask = shownAlert("安装应用需要打开未知来源权限");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks already queued, so the settings activity start is recorded.
        idleFor(0);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // The settings screen is opened for this app's own package.
        assertEquals("package:com.cyrotro.ecp", settings.getDataString());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // The permission is granted before the result is delivered, so the re-check on return
        // passes and the update prompt follows.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        shownAlert("发现新版本 3.4.7");
    }
}
