/*
 * Robolectric tests for the exam activity: the activation screen and code entry, the exit
 * confirmation, the internet check on window focus, the camera permission flow, the usage-access
 * prompt and the encrypt/decrypt round trip. HTTPS requests never leave the JVM: one stream
 * handler factory, installed before any test, answers them, and the static `internet` flag decides
 * whether they connect. Tests that depend on connectivity set that flag before triggering the
 * check. Most tests build a fresh activity with `start()` and idle the main looper after clicks,
 * so that posted work has run before the assertions.
 */
package com.zalrolix.xambrosman9jambi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class apsissman9jambi2024Test {

    /** Whether the internet check's https request is answered with HTTP 200; otherwise it fails as offline. */
    static boolean internet;

    /**
     * URL.setURLStreamHandlerFactory may be called only once per JVM and throws an Error on a
     * second call, so it runs once for the whole class.
     */
    @BeforeClass
    public static void answerHttpsInsideTheJvm() {
        // Returning null for every protocol except https leaves the JDK's default handlers in
        // place for those protocols.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                // The connection does no network I/O: connect either throws or returns, and every
                // https URL gets 200, whatever the host or path.
                return new HttpURLConnection(url) {
                    @Override
                    public void connect() throws IOException {
                        // `internet` is read at connect time, so a test can change the outcome
                        // between steps without reinstalling the handler.
                        if (!internet) throw new IOException("offline");
                    }

                    @Override
                    public int getResponseCode() {
                        return HTTP_OK;
                    }

                    @Override
                    public void disconnect() {
                    }

                    @Override
                    public boolean usingProxy() {
                        return false;
                    }
                };
            }
        });
    }

    /**
     * Uses the default intent and runs the full lifecycle up to a visible, resumed activity.
     */
    private static apsissman9jambi2024 start() {
        return Robolectric.buildActivity(apsissman9jambi2024.class).setup().get();
    }

    /**
     * All four activation views must share the given visibility; the tests use this to check
     * whether the whole activation screen is shown or hidden.
     */
    private static void assertActivationScreen(apsissman9jambi2024 activity, int visibility) {
        assertEquals(visibility, activity.findViewById(R.id.logoImageView).getVisibility());
        assertEquals(visibility, activity.findViewById(R.id.instructionTextView).getVisibility());
        assertEquals(visibility, activity.findViewById(R.id.urlEditText).getVisibility());
        assertEquals(visibility, activity.findViewById(R.id.loadUrlButton).getVisibility());
    }

    private static void clickButton(AlertDialog dialog, int which) {
        // Idling after the click lets the dialog's button handler and anything it posts finish
        // before the caller asserts.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartShowsTheActivationScreen() {
        apsissman9jambi2024 activity = start();
        assertActivationScreen(activity, View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.webView1).getVisibility());
    }

    @Test
    public void activationCodeIsAskedForAndAnInvalidOneIsRefused() {
        apsissman9jambi2024 activity = start();
        View button = activity.findViewById(R.id.loadUrlButton);
        // With the code field still empty, the click only produces the reminder toast.
        button.performClick();
        assertEquals("Silakan masukkan Kode Aktivasi terlebih dahulu.", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.urlEditText)).setText("kode sekolah kami");
        button.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Ilegal"));
        // A refused code must leave the "MyPreferences" file with no entries.
        assertTrue(activity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getAll().isEmpty());
        assertActivationScreen(activity, View.VISIBLE);
    }

    @Test
    public void backButtonAsksBeforeLeaving() {
        apsissman9jambi2024 activity = start();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Keluar", shadowOf(dialog).getTitle().toString());
        assertEquals("Yakin keluar dari aplikasi ?", shadowOf(dialog).getMessage().toString());
        // The negative button must close the dialog and leave the activity running.
        clickButton(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    /** Counts the timer threads started since {@code before} that are still waiting to run a task. */
    private static int timerThreadsLeft(Set<Thread> before) throws InterruptedException {
        int left = 0;
        // Threads that existed before the snapshot are skipped; of the rest, only java.util.Timer
        // threads (named "Timer-N") are considered.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                // Waits up to 200 ms per thread, so timers that were cancelled have time to exit;
                // only threads still alive afterwards are counted.
                thread.join(200);
                if (thread.isAlive()) left++;
            }
        }
        return left;
    }

    @Test
    public void internetOnWindowFocusBlocksTheExam() throws InterruptedException {
        // The snapshot is taken before the activity exists, so timer threads from earlier tests
        // are not counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Runs AsyncTask background work inline, so the internet check finishes during the looper
        // idle instead of on a pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every media source reports a 1000 ms duration with no preparation delay, so the alarm's
        // playbacks complete in simulated looper time.
        ShadowMediaPlayer.setMediaInfoProvider(alarm -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<apsissman9jambi2024> controller = Robolectric.buildActivity(apsissman9jambi2024.class).setup();
        apsissman9jambi2024 activity = controller.get();
        WebView webView = activity.findViewById(R.id.webView1);

        // First case: the https request fails, so nothing may change.
        internet = false;
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.GONE, webView.getVisibility());

        internet = true;
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // The real network info is kept so it can be restored for the third case.
        NetworkInfo lan = connectivity.getActiveNetworkInfo();
        // Second case: https would answer, but there is no active network, and still nothing may
        // change; both conditions are therefore required.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(lan);
        // A cookie set before the check lets the test confirm at the end that cookies are cleared
        // when internet is found.
        CookieManager.getInstance().setCookie("http://server.sekolah", "sesi=ujian");
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tersambung ke Internet/Paket Data", ShadowToast.getTextOfLatestToast());
        assertEquals("file:///android_asset/blokinet.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertActivationScreen(activity, View.GONE);
        assertNull(CookieManager.getInstance().getCookie("http://server.sekolah"));
        // Playing the alarm must have requested audio focus.
        assertNotNull(shadowOf(activity.getSystemService(AudioManager.class)).getLastAudioFocusRequest());

        // the alarm rings again after each playback and keeps one restart timer, not one more each time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // At 1000 ms per playback, 3500 ms of looper time lets the alarm finish about three times;
        // a count above one would mean each completion left its own timer running.
        assertEquals(1, timerThreadsLeft(before));
    }

    /** Answers the pending camera request as the system's permission screen does when it is refused. */
    private static void refuseCamera(apsissman9jambi2024 activity, int requestCode) {
        // The extras carry the permission names and results in the form the requestPermissions
        // answer uses.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        // The "@android:requestPermissions:" who-string routes the result to
        // onRequestPermissionsResult rather than onActivityResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, answer);
    }

    @Test
    public void cameraPermissionRefusedForGoodOffersExit() {
        apsissman9jambi2024 activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Startup itself must ask for the camera.
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        refuseCamera(activity, request.requestCode);
        // While a rationale may still be shown, a refusal must lead to a new permission request
        // and no dialog.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // Once no rationale is offered, a refusal must bring up the "Permission Denied" dialog,
        // and its negative button finishes the activity.
        refuseCamera(activity, request.requestCode);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission Denied", shadowOf(dialog).getTitle().toString());
        clickButton(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingUsageAccessOpensItsSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // With the camera already granted and usage stats allowed, startup must not launch any
        // activity for a result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertNull(shadowOf(start()).getNextStartedActivityForResult());

        // MODE_IGNORED for this uid and package is what makes usage access count as missing on the
        // second start.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ShadowActivity.IntentForResult started = shadowOf(start()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started.intent.getAction());
        // The settings screen must be started for a result with request code 1.
        assertEquals(1, started.requestCode);
    }

    @Test
    public void encryptIsUndoneByDecrypt() {
        // Expected pairs: with key "A", '.', '/' and '-' become '$', '%' and '!' while the letters
        // stay; with key "BC", "a1b" becomes "b1d".
        assertEquals("a$b%c!d", apsissman9jambi2024.encrypt("a.b/c-d", "A"));
        assertEquals("b1d", apsissman9jambi2024.encrypt("a1b", "BC"));
        String text = "Ujian-Zona/Sekolah.xyz/2024";
        String secret = apsissman9jambi2024.encrypt(text, "Kunci");
        // Checks that the encrypted text differs, so the round trip below cannot pass through an
        // identity mapping.
        assertFalse(text.equals(secret));
        assertEquals(text, apsissman9jambi2024.decrypt(secret, "Kunci"));
    }
}
