/*
 * Robolectric tests for the beauty, ethnicity and comparison screens, each opened from its
 * MainActivity tile and given photos through photo, either as a camera shot in ImageCache or as a
 * gallery uri. The screens' analysis calls go to a local HTTPS server from FacePlusPlusStandIn,
 * whose address is set in the facepp.url system property; tests that need a failure swap one of
 * its paths for a 500 reply. Setup resets the FaceProcessor singleton and ButterKnife's static
 * debouncer before each test, and tearDown stops the server. Results arrive on worker threads, so
 * checks go through await and awaitDialog, which idle the main looper until a view or the latest
 * ShadowDialog changes.
 */
package com.solvenor.faceaging.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.internal.DebouncingOnClickListener;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.solvenor.faceaging.camera.CameraActivity;
import com.solvenor.faceaging.facepp.FacePlusPlusStandIn;
import com.solvenor.faceaging.processing.FaceProcessor;
import com.solvenor.faceaging.processing.FileUtils;
import com.solvenor.faceaging.processing.ImageCache;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import facetechstudio.face.reading.R;

@RunWith(RobolectricTestRunner.class)
public class AnalysisScreensTest {
    /**
     * One server per test, started in setUp and stopped in tearDown.
     */
    private HttpsServer server;

    @Before
    public void setUp() throws Exception {
        // The Face++ stand-in, started once Robolectric has put Conscrypt first.
        server = FacePlusPlusStandIn.start(0);
        // The real port is read back from the server's bound address rather than assumed.
        System.setProperty("facepp.url", "https://127.0.0.1:" + server.getAddress().getPort());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FaceProcessor keeps the context of its first caller: each test starts a new one.
        Field instance = FaceProcessor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // ButterKnife's click debouncer is static: a test ending before the looper re-enabled it would block clicks here.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    @After
    public void tearDown() {
        // Stops the server with no wait for exchanges still running.
        server.stop(0);
    }

    /** Beauty analysis (camera shot, then gallery pick): guide lines on the face, the scores, save, share, home. */
    @Test
    public void beautyAnalysisScoresTheFace() throws Exception {
        BeautifulAnalysisActivity screen = null;
        // Runs the same checks twice, first with a camera shot and then with a gallery pick; the
        // last screen goes on to save, share and home.
        for (boolean gallery : new boolean[]{false, true}) {
            screen = open(R.id.clViewBeautyAnalysis, BeautifulAnalysisActivity.class);
            photo(screen, face(), gallery);
            // An effectively final copy, so the await lambda can use it.
            BeautifulAnalysisActivity shown = screen;
            // A non-zero rating marks the analysis result as delivered; the six-second idle then
            // lets its delayed display steps run.
            await(() -> shown.mRatingBar.getRating() > 0);
            idle(6000);
            assertEquals(View.VISIBLE, screen.ln_control.getVisibility());
            // The avatar must carry pixels in exactly the guide-line colour.
            assertTrue(guidePixels(((BitmapDrawable) screen.mCircleAvatar.getDrawable()).getBitmap()) > 0);
            float index = Float.parseFloat(screen.mTvIndex.getText().toString());
            assertTrue(index > 0 && index <= 100);
            assertNotNull(screen.mTvBeautyIndex.getCompoundDrawables()[0]);
            // Both percentages carry exactly two decimals, for example 87.25%.
            assertTrue(screen.mTvSkinPercent.getText().toString().matches("\\d+\\.\\d\\d%"));
            assertTrue(screen.mTvExpressionPercent.getText().toString().matches("\\d+\\.\\d\\d%"));
            assertTrue(screen.mTvExpression.getText().length() > 0);
            assertTrue(screen.mRatingBar.getRating() >= 3.5f);
        }
        saveShareHome(screen, R.id.imgSave, R.id.imgShare);
    }

    /** Beauty analysis: a photo without a face shows the align-face dialog and closes on dismiss. */
    @Test
    public void beautyAnalysisWithoutFaceCloses() throws Exception {
        BeautifulAnalysisActivity screen = open(R.id.clViewBeautyAnalysis, BeautifulAnalysisActivity.class);
        photo(screen, plain(), false);
        SweetAlertDialog dialog = (SweetAlertDialog) awaitDialog(null);
        assertEquals(screen.getString(R.string.aligh_head_tips), dialog.getContentText());
        dismissCloses(screen, dialog);
    }

    /** Beauty analysis: a failed analyze call shows the error dialog and closes on dismiss. */
    @Test
    public void beautyAnalysisFailedCallCloses() throws Exception {
        server.createContext("/facepp/v3/face/analyze", exchange -> {
            // A 500 status with length -1 sends no body, so the analyze call fails.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        BeautifulAnalysisActivity screen = open(R.id.clViewBeautyAnalysis, BeautifulAnalysisActivity.class);
        photo(screen, face(), false);
        SweetAlertDialog dialog = (SweetAlertDialog) awaitDialog(null);
        assertEquals(screen.getString(R.string.error_occur), dialog.getContentText());
        dismissCloses(screen, dialog);
    }

    /** Beauty analysis: a landmark view with no room to draw the face shows "Error" and closes, without a crash. */
    @Test
    public void beautyAnalysisClosesWhenTheFaceCantBeDrawn() throws Exception {
        BeautifulAnalysisActivity screen = open(R.id.clViewBeautyAnalysis, BeautifulAnalysisActivity.class);
        // The landmark view is shrunk before the photo arrives, so the screen has nowhere to draw
        // the face.
        zeroSize(screen.mLandmarkView);
        photo(screen, face(), false);
        await(screen::isFinishing);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    /** Beauty analysis: with a layout that can't be captured, save and share show "Error" and close; nothing is written or shared. */
    @Test
    public void beautyAnalysisSaveAndShareCloseWhenTheScreenCantBeCaptured() throws Exception {
        File pictures = FileUtils.createImageFile().getParentFile();
        for (int button : new int[]{R.id.imgSave, R.id.imgShare}) {
            BeautifulAnalysisActivity screen = open(R.id.clViewBeautyAnalysis, BeautifulAnalysisActivity.class);
            // Consumes the camera intent the screen started on open, so the check at the end sees
            // only what the button started.
            shadowOf(screen).getNextStartedActivity();
            // No photo is delivered; the button works on an empty screen whose main layout has no
            // size.
            zeroSize(screen.clMain);
            // The count before the click lets the check below prove that no file was added.
            int saved = pictures.list().length;
            screen.findViewById(button).performClick();
            // The real sleep gives any worker time to run before the looper is idled.
            Thread.sleep(300);
            idle(100);
            assertTrue(screen.isFinishing());
            assertEquals(saved, pictures.list().length);
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    /** Ethnicity (camera shot, then gallery pick): points traced, six shares on chart and text; the circle picks again. */
    @Test
    public void ethnicityBreaksDownTheFace() throws Exception {
        EthnicityActivity screen = null;
        for (boolean gallery : new boolean[]{false, true}) {
            screen = open(R.id.clViewEthnicity, EthnicityActivity.class);
            photo(screen, face(), gallery);
            EthnicityActivity shown = screen;
            // The scan view going away marks the end of the analysis.
            await(() -> shown.mScanView.getVisibility() == View.GONE);
            idle(3000);
            assertEquals(View.VISIBLE, screen.mPathView.getVisibility());
            assertTrue(inked(screen.mPathView));
            float sum = 0;
            for (TextView share : new TextView[]{screen.mTvSpanishPercent, screen.mTvAsianPercent, screen.mTvItalianPercent,
                    screen.mTvWhitePercent, screen.mtvBlackPercent, screen.mTvOtherPercent}) {
                sum += Float.parseFloat(share.getText().toString().replace("%", ""));
            }
            // The six shares must add up to 100, allowing 0.1 for rounding of each shown value.
            assertEquals(100, sum, 0.1);
        }
        // The circle button starts the camera again to pick a new photo.
        screen.findViewById(R.id.imgCircle).performClick();
        idle(100);
        assertEquals(CameraActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        saveShareHome(screen, R.id.tvSave, R.id.tvShare);
    }

    /** Ethnicity: a photo without a face shows the align-face dialog and closes on dismiss. */
    @Test
    public void ethnicityWithoutFaceCloses() throws Exception {
        EthnicityActivity screen = open(R.id.clViewEthnicity, EthnicityActivity.class);
        photo(screen, plain(), false);
        SweetAlertDialog dialog = (SweetAlertDialog) awaitDialog(null);
        assertEquals(screen.getString(R.string.need_align_face), dialog.getTitleText());
        dismissCloses(screen, dialog);
    }

    /** Comparison (each mix of camera and gallery): both faces traced, the confidence on ring and percent. */
    @Test
    public void comparisonScoresTwoFaces() throws Exception {
        ComparisonActivity screen = null;
        // Bit 0 sends the first photo from the gallery and bit 1 the second, so 0 is two camera
        // shots and 3 is two gallery picks.
        for (int galleryMix = 0; galleryMix < 4; galleryMix++) {
            screen = open(R.id.clViewComparison, ComparisonActivity.class);
            photo(screen, face(), (galleryMix & 1) != 0);
            photo(screen, face(), (galleryMix & 2) != 0);
            ComparisonActivity shown = screen;
            await(() -> shown.mScanView1.getVisibility() == View.GONE);
            idle(6000);
            assertTrue(inked(screen.mPathView1) && inked(screen.mPathView2));
            int percent = Integer.parseInt(screen.mTvPercent.getText().toString().replace("%", ""));
            assertTrue(percent > 90);
            // The ring animates for 50 ms per percent: 95% gives 4750 ms.
            assertEquals(50 * percent, screen.circularProgressBar.getAnimationDuration());
        }
        saveShareHome(screen, R.id.tvSave, R.id.tvShare);
    }

    /** Comparison: a side without a face is named in a dialog; a failed call shows the error; both close. */
    @Test
    public void comparisonNoFaceOrFailedCallCloses() throws Exception {
        ComparisonActivity screen = open(R.id.clViewComparison, ComparisonActivity.class);
        photo(screen, face(), false);
        // Only the second photo lacks a face, so the dialog names the second side.
        photo(screen, plain(), true);
        AlertDialog dialog = (AlertDialog) awaitDialog(null);
        assertEquals(screen.getString(R.string.second_no_face),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(screen.isFinishing());

        server.createContext("/facepp/v3/compare", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        screen = open(R.id.clViewComparison, ComparisonActivity.class);
        photo(screen, face(), false);
        photo(screen, face(), false);
        // Passing the first dialog makes the wait skip it and return only a new one.
        dialog = (AlertDialog) awaitDialog(dialog);
        assertEquals(screen.getString(R.string.error_occur),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(screen.isFinishing());
    }

    /** Comparison: a gallery picture that can't be loaded, second or first, beside a camera shot or a picture, shows the error. */
    @Test
    public void comparisonUnloadablePictureShowsError() throws Exception {
        Dialog before = null;
        for (int mix = 0; mix < 3; mix++) { // camera + unloadable, unloadable + camera, picture + unloadable
            ComparisonActivity screen = open(R.id.clViewComparison, ComparisonActivity.class);
            // A null photo from the gallery gives a uri of a file never written. Mix 0 is camera
            // then unloadable, mix 1 unloadable then camera, mix 2 gallery face then unloadable.
            photo(screen, mix == 1 ? null : face(), mix != 0);
            photo(screen, mix == 1 ? face() : null, mix != 1);
            AlertDialog dialog = (AlertDialog) awaitDialog(before);
            assertEquals(screen.getString(R.string.error_occur),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // The scan view is gone even though the analysis failed.
            assertEquals(View.GONE, screen.mScanView1.getVisibility());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(100);
            assertTrue(screen.isFinishing());
            // Each round then waits for a dialog other than the one from the round before.
            before = dialog;
        }
    }

    /** Sets the view's size to nothing, as a layout with no room for it would. */
    private static void zeroSize(View view) {
        view.getLayoutParams().width = 0;
        view.getLayoutParams().height = 0;
        view.requestLayout();
        // Idles so the layout request is carried out before the test goes on.
        idle(100);
    }

    /** Opens a screen from its MainActivity tile. */
    private static <T extends Activity> T open(int tileId, Class<T> screen) {
        // A new MainActivity each time, so every screen comes from a fresh tile click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tileId).performClick();
        // The tile's click only starts the screen once the looper has run.
        idle(1100);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The camera screen the screen opened hands back a shot through ImageCache, or a gallery pick as a uri (of no file for null). */
    private static void photo(Activity screen, Bitmap photo, boolean fromGallery) throws IOException {
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        Intent data = null;
        if (fromGallery) {
            // nanoTime keeps the names apart between calls; for a null photo the file is never
            // created.
            File file = new File(screen.getCacheDir(), System.nanoTime() + ".png");
            if (photo != null) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            data = new Intent().putExtra("from_gallery", true).putExtra("uri", Uri.fromFile(file).toString());
        } else {
            // A camera shot carries no result intent: the screen finds the bitmap in ImageCache.
            ImageCache.getInstance().setCapturedImage(photo);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, data);
    }

    /** Save writes the screen to Pictures/FutureMe; share opens ShareActivity with the image; home opens Main. */
    private static void saveShareHome(Activity screen, int saveId, int shareId) throws InterruptedException {
        // Recorded so the wait below returns only the dialog the save shows.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(saveId).performClick();
        SweetAlertDialog saved = (SweetAlertDialog) awaitDialog(before);
        String text = saved.getContentText();
        // The dialog text ends in the saved path after its last space; only the file name is taken
        // and resolved against FileUtils' pictures folder.
        File file = new File(FileUtils.createImageFile().getParentFile(), new File(text.substring(text.lastIndexOf(' ') + 1)).getName());
        assertTrue(file.getParent().endsWith("Pictures/" + FileUtils.APP_FOLDER_NAME) && file.length() > 0);
        saved.dismiss();
        idle(100);

        screen.findViewById(shareId).performClick();
        idle(100);
        // The share may start ShareActivity only after background work, so the test waits for it.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The file path is read from the "image_path" extra and must point to a non-empty file.
        assertTrue(new File(share.getStringExtra("image_path")).length() > 0);

        screen.findViewById(R.id.imgHome).performClick();
        idle(100);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    private static void dismissCloses(Activity screen, Dialog dialog) {
        dialog.dismiss();
        idle(100);
        assertTrue(screen.isFinishing());
    }

    private static Dialog awaitDialog(Dialog before) throws InterruptedException {
        // The latest dialog must be a different one and be showing; a dialog created but not yet
        // shown does not count.
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Idles the main looper until the condition holds, while the workers and the stand-in run. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is real time; each pass sleeps 20 ms for the workers, then advances the
        // looper 50 ms.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(50);
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Whether the view draws anything (a traced path draws its points). */
    private static boolean inked(View view) {
        // Draws the view into a bitmap of its own size; any pixel that is not fully transparent
        // counts as ink.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) return true;
            }
        }
        return false;
    }

    /** Pixels in the colour of the landmark view's guide lines. */
    private static int guidePixels(Bitmap bitmap) {
        // Only pixels exactly this colour count, so blended edge pixels are left out.
        int green = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.green_a700);
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == green) count++;
            }
        }
        return count;
    }

    /** A face for the detectors: a solid dark oval on a plain light background. */
    private static Bitmap face() {
        Bitmap bitmap = plain();
        Paint paint = new Paint();
        paint.setColor(Color.rgb(90, 60, 50));
        // The oval covers x 75 to 225 and y 60 to 300 of the 300 x 360 image, dark against the
        // light background.
        new Canvas(bitmap).drawOval(75, 60, 225, 300, paint);
        return bitmap;
    }

    /** A uniform photo: no face. */
    private static Bitmap plain() {
        Bitmap bitmap = Bitmap.createBitmap(300, 360, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(235, 235, 235));
        return bitmap;
    }
}
