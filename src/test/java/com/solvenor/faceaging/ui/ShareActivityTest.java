/*
 * Robolectric tests for ShareActivity, each launched by open() with an intent that points at a
 * small PNG which setUp writes into the app's files folder before every test. setUp also resets
 * two static caches by reflection, so a stored rating and the FileProvider folder mapping do not
 * carry from one test into the next. Asynchronous work is awaited by waitFor, which sleeps and
 * drains the main looper until a condition holds. click drains the looper once after a synchronous
 * click. The tests cover the preview and toolbar, the share intent sent by each button, the
 * missing-app toast, the rating panel swap, and the home and back exits.
 */
package com.solvenor.faceaging.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import com.solvenor.faceaging.processing.AppSettings;
import com.solvenor.faceaging.processing.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import facetechstudio.face.reading.R;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Parallel to PACKAGES: the button at index i must target the package at the same index, so
     * both arrays must keep the same length and order.
     */
    private static final int[] BUTTONS = {R.id.facebook, R.id.twitter, R.id.instagram, R.id.messenger,
            R.id.wechat, R.id.viber, R.id.whatsapp};
    /**
     * Package names the share intents must carry; appButtonsSendTheImageToTheirApp also registers
     * a share activity for each one.
     */
    private static final String[] PACKAGES = {"com.facebook.katana", "com.twitter.android",
            "com.instagram.android", "com.facebook.orca", "com.tencent.mm", "com.viber.voip", "com.whatsapp"};

    private Application app;
    /**
     * PNG written fresh by setUp and handed to ShareActivity as its image path.
     */
    private File image;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // SharedPrefs keeps the first test's preferences: each test starts from a fresh store.
        Field instance = SharedPrefs.class.getDeclaredField("instance");
        // The fields are private statics, so access must be opened before writing or clearing
        // them.
        instance.setAccessible(true);
        // The target object is null because the field is static.
        instance.set(null, null);
        // FileProvider keeps the first test's data folder for its authority: forget it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        image = new File(app.getFilesDir(), "share_temp.jpg");
        // A 40x30 bitmap filled with one opaque color, so any pixel of the decoded preview can be
        // compared with it; PNG is lossless, which lets previewAndToolbar expect that exact value
        // at (0, 0).
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        // try-with-resources closes the stream before any test opens the file.
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Drives ShareActivity through create, start and resume with the temp image path as its extra,
     * and returns the live activity.
     */
    private ShareActivity open() {
        Intent intent = new Intent(app, ShareActivity.class).putExtra(ShareActivity.IMAGE_PATH_KEY, image.getPath());
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /**
     * Loops while the condition is false and the uptime clock has not passed a point 10 000 ms
     * ahead; Thread.sleep lets background threads run, and idle() delivers what they posted. The
     * final assert fails the test if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + 10_000;
        while (!done.getAsBoolean() && SystemClock.uptimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Drains the main looper after the click, so work the click posted has run before the caller
     * checks started activities or toasts.
     */
    private static void click(ShareActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Share: the image shows in the preview under a toolbar titled "share" with an up arrow. */
    @Test
    public void previewAndToolbar() throws InterruptedException {
        ShareActivity activity = open();
        ImageView preview = activity.findViewById(R.id.img);
        // The preview is filled asynchronously, so the test waits for a drawable before reading
        // pixels.
        waitFor(() -> preview.getDrawable() != null);
        // The top-left pixel must equal the color setUp painted, which shows the decoded file is
        // what is displayed.
        assertEquals(0xff3366cc, ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(0, 0));
        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals(activity.getString(R.string.share), actionBar.getTitle().toString());
        // Nonzero only if the up-arrow flag is set among the display options.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    /** Share: each app button sends the image to its app in a chooser; "more" offers every app. */
    @Test
    public void appButtonsSendTheImageToTheirApp() throws Exception {
        // For each package, registers an activity that accepts ACTION_SEND for any image type, so
        // the shadow package manager resolves every button's target and no missing-app toast
        // appears.
        for (String pkg : PACKAGES) {
            ComponentName component = new ComponentName(pkg, pkg + ".Share");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("image/*");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        ShareActivity activity = open();
        // The authority must match the one ShareActivity uses, or the expected and actual stream
        // URIs differ; clearing sCache in setUp makes this resolve against the current test's
        // files folder.
        Uri uri = FileProvider.getUriForFile(app, "facetechstudio.face.reading.provider", image);
        // Runs one step past the button list: index BUTTONS.length clicks the more button, whose
        // send intent must carry no package, so the chooser offers every app.
        for (int i = 0; i <= BUTTONS.length; i++) {
            click(activity, i < BUTTONS.length ? BUTTONS[i] : R.id.more);
            // getNextStartedActivity removes the intent it returns, so each round sees only the
            // chooser its own click started.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(i < BUTTONS.length ? PACKAGES[i] : null, send.getPackage());
            assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
            // Without read permission on the URI, the receiving app could not open the file.
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
        // No toast at all, since every package resolved.
        assertNull(ShadowToast.getLatestToast());
    }

    /** Share, error path: with the button's app absent, a toast names it and nothing starts. */
    @Test
    public void missingAppShowsToastNamingIt() {
        // No share activities are registered in this test, so no button's package resolves.
        ShareActivity activity = open();
        for (int id : BUTTONS) {
            click(activity, id);
            assertNull(shadowOf(activity).getNextStartedActivity());
            // The expected toast is built from the button's own label, so the check still holds if
            // the labels change.
            String name = ((TextView) activity.findViewById(id)).getText().toString();
            assertEquals(activity.getString(R.string.install_to_use, name), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Share: the feedback panel shows until a rating, which stores "rated" and shows the ads panel. */
    @Test
    public void ratingSwapsFeedbackForAdsForGood() {
        ShareActivity activity = open();
        View feedback = activity.findViewById(R.id.flFeedback);
        View ads = activity.findViewById(R.id.flAds);
        assertEquals(View.VISIBLE, feedback.getVisibility());
        assertEquals(View.GONE, ads.getVisibility());
        // The rating bar is taken as the first child of the feedback panel; a layout change there
        // breaks this cast.
        RatingBar ratingBar = (RatingBar) ((ViewGroup) feedback).getChildAt(0);
        // A right D-pad press raises the rating by one step and fires the rating listener as a
        // user change, as a touch would.
        ratingBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(AppSettings.isRated());
        assertEquals(View.GONE, feedback.getVisibility());
        assertEquals(View.VISIBLE, ads.getVisibility());

        // A second activity in the same test reads the stored rated flag, so its panels start
        // already swapped and no fragment is attached in the feedback container.
        ShareActivity later = open();
        assertEquals(View.GONE, later.findViewById(R.id.flFeedback).getVisibility());
        assertEquals(View.VISIBLE, later.findViewById(R.id.flAds).getVisibility());
        assertNull(later.getSupportFragmentManager().findFragmentById(R.id.flFeedback));
    }

    /** Share: home clears the temp files and returns to Main; back closes; both past the interstitial. */
    @Test
    public void homeClearsTempFilesAndBackCloses() throws Exception {
        // A file under cache/tmp that the home action must delete.
        File temp = new File(app.getCacheDir(), "tmp/frame.png");
        // Both calls must succeed; mkdirs returns false when the folder already exists, so this
        // expects no tmp folder at the start.
        assertTrue(temp.getParentFile().mkdirs() && temp.createNewFile());
        ShareActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.home);
        // Deletion is awaited because it does not complete within the click.
        waitFor(() -> !temp.exists());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // CLEAR_TOP brings an existing Main back to the top instead of stacking a new copy above
        // the share screen.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());

        ShareActivity other = open();
        assertFalse(other.isFinishing());
        // Unlike home, back must close the screen without starting anything.
        other.onBackPressed();
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
