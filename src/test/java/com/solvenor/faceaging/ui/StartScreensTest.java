/*
 * Robolectric tests for the launch flow: the splash screen, the main screen's tiles, and the menu
 * with its privacy and terms pages. idle advances the main looper's fake clock by a set span and
 * runs what falls due; tap clicks and then idles once, which the click debouncing needs between
 * taps. clickTile taps, waits 1100 ms of fake time so a delayed start can fire, and maps the
 * started intent to its target class, or null when nothing started. The tile tests set permission
 * grants before building MainActivity, since what a tile does depends on them.
 */
package com.solvenor.faceaging.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvenor.faceaging.camera.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import facetechstudio.face.reading.R;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    /**
     * Granted or denied as one set; mainTileOpensNothingWhenRefused answers them in this order, so
     * the order matters there.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Advances the fake clock by millis and runs tasks due by then; idle(0) runs only what is
     * already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A tap, then the main looper idled: the binders' click debouncing re-arms on it. */
    private static void tap(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle(0);
    }

    /** Splash: the progress runs on its worker, the interstitial closes at once, Main opens. */
    @Test
    public void splashRunsProgressThenOpensMain() throws InterruptedException {
        // Launched with the launcher action and category, as the system starts it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ProgressBar progressBar = splash.findViewById(R.id.progressBar);
        // Sleeps for real so the progress worker thread can run, and idles the looper to deliver
        // its posts, until the splash finishes or the uptime deadline passes.
        long end = SystemClock.uptimeMillis() + 10_000;
        while (!splash.isFinishing() && SystemClock.uptimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 99 is the final value the worker must leave on the bar; a change to the progress loop's
        // bound must update this.
        assertEquals(99, progressBar.getProgress());
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Splash: turned (made anew) before its progress ends, only the new splash opens Main, once. */
    @Test
    public void splashTurnedOpensMainOnce() throws InterruptedException {
        // setup brings the first splash to resumed, and idle(0) runs its first posted work before
        // the recreate.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        idle(0);
        // recreate destroys the first instance and builds a new one; controller.get then returns
        // the new instance.
        controller.recreate();
        SplashActivity splash = controller.get();
        long end = System.currentTimeMillis() + 10_000;
        while (!splash.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An extra half second gives the first instance's worker, if still running, time to post a
        // late start, which the second assert would then catch.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        // Reading from the application shadow collects starts from either instance; exactly one
        // may be present.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Returns the class the tile opened, or null when nothing started within the 1100 ms.
     */
    private static Class<?> clickTile(MainActivity main, int tileId) {
        tap(main, tileId);
        idle(1100);
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : classOf(next);
    }

    /**
     * A missing class fails the test as an assertion rather than a checked exception.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Main: each tile opens its screen once the permissions are held. */
    @Test
    public void mainTilesOpenTheirScreens() {
        // Grants must be set before setup, so the permission checks made on the tile click see
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(AgingShutterActivity.class, clickTile(main, R.id.clViewAging));
        assertEquals(BabyPredictActivity.class, clickTile(main, R.id.clViewBaby));
        assertEquals(EthnicityActivity.class, clickTile(main, R.id.clViewEthnicity));
        assertEquals(BeautifulAnalysisActivity.class, clickTile(main, R.id.clViewBeautyAnalysis));
        assertEquals(MenuActivity.class, clickTile(main, R.id.imgSettings));
        // Comparison opens at once, without the interstitial's loading dialog.
        tap(main, R.id.clViewComparison);
        assertEquals(ComparisonActivity.class, classOf(shadowOf(main).getNextStartedActivity()));

        // Gender switch goes through the camera screen; its shot opens the gender screen.
        assertEquals(CameraActivity.class, clickTile(main, R.id.clViewGender));
        // A result with no data must still open the gender screen.
        shadowOf(main).receiveResult(new Intent(main, CameraActivity.class), Activity.RESULT_OK, null);
        assertEquals(GenderSwitchGenActivity.class, classOf(shadowOf(main).getNextStartedActivity()));
        // With from_gallery and uri extras, the path must reach the gender screen unchanged under
        // its own extra key.
        shadowOf(main).receiveResult(new Intent(main, CameraActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("from_gallery", true).putExtra("uri", "/sdcard/face.jpg"));
        Intent gender = shadowOf(main).getNextStartedActivity();
        assertEquals("/sdcard/face.jpg", gender.getStringExtra(GenderSwitchGenActivity.EXTRA_IMAGE_PATH));
    }

    /** Main: with a permission refused, the tile asks for it and opens nothing. */
    @Test
    public void mainTileOpensNothingWhenRefused() {
        // Denied up front, so the tap starts a runtime permission request instead of a screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.clViewAging);
        idle(1100);
        // Robolectric records a permission request as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        int requestCode = shadowOf(main).getLastRequestedPermission().requestCode;
        // The request code comes from the recorded request so the activity accepts the answer; one
        // denial among grants must still open nothing.
        main.onRequestPermissionsResult(requestCode, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Menu: feedback mails with the app's name; privacy and terms show their bundled pages and go back. */
    @Test
    public void menuSendsFeedbackAndShowsPrivacyAndTerms() throws java.io.IOException {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        tap(menu, R.id.tvFeedback);
        Intent mail = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Only checks that the subject contains the app name, not the recipient or body.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("FutureMe"));
        tap(menu, R.id.imgPrivacyIcon);
        Intent privacyIntent = shadowOf(menu).getNextStartedActivity();
        assertEquals(PrivacyActivity.class, classOf(privacyIntent));

        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, privacyIntent).setup().get();
        WebView webView = privacy.findViewById(R.id.webView);
        assertEquals("file:///android_asset/privacy.html", shadowOf(webView).getLastLoadedUrl());
        // The recorded URL alone does not show the file is bundled, so the asset is opened and
        // must be non-empty.
        assertTrue(privacy.getAssets().open("privacy.html").available() > 0);
        assertEquals("Privacy policy", ((TextView) privacy.findViewById(R.id.tvTitle)).getText().toString());
        tap(privacy, R.id.imgBack);
        assertTrue(privacy.isFinishing());

        // Both the terms text and its icon must open the same terms page.
        for (int termsView : new int[]{R.id.tvTerm, R.id.imgTermIcon}) {
            tap(menu, termsView);
            Intent termsIntent = shadowOf(menu).getNextStartedActivity();
            // Built from the captured intent, so its extras decide which asset and title appear.
            PrivacyActivity terms = Robolectric.buildActivity(PrivacyActivity.class, termsIntent).setup().get();
            assertEquals("file:///android_asset/terms.html",
                    shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
            assertTrue(terms.getAssets().open("terms.html").available() > 0);
            assertEquals("Terms of use", ((TextView) terms.findViewById(R.id.tvTitle)).getText().toString());
            tap(terms, R.id.imgBack);
            assertTrue(terms.isFinishing());
        }
    }
}
