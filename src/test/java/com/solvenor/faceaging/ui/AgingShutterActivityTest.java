/*
 * Robolectric tests for AgingShutterActivity, opened the way a user reaches it: from
 * MainActivity's aging tile, which starts the screen, which in turn starts CameraActivity. Setup
 * clears the FaceProcessor singleton and ImageCache, grants permissions and installs cameras, so
 * each test starts from the same state. Most tests call shoot to run a real CameraActivity capture
 * and hand its result back, then await the faded aged layer before exercising the year buttons,
 * save, share, cancel, leave and back. Background work reaches the screen only when the main
 * looper is idled, so every wait goes through await or idle. JpegCamera.picture and the latest
 * ShadowDialog are static and shared across the helpers.
 */
package com.solvenor.faceaging.ui;

import static com.solvenor.faceaging.camera.CameraActivityTest.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvenor.faceaging.camera.CameraActivity;
import com.solvenor.faceaging.camera.CameraActivityTest;
import com.solvenor.faceaging.camera.JpegCamera;
import com.solvenor.faceaging.fragment.DetectFragment;
import com.solvenor.faceaging.processing.FaceProcessor;
import com.solvenor.faceaging.processing.ImageCache;
import com.solvenor.faceaging.processing.VideoRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import cn.pedant.SweetAlert.SweetAlertDialog;
import facetechstudio.face.reading.R;

@RunWith(RobolectricTestRunner.class)
public class AgingShutterActivityTest {
    /**
     * Kept beside the activity so leavingDuringVideoExportDoesNotCrash can drive pause, stop and
     * destroy through the lifecycle.
     */
    private ActivityController<AgingShutterActivity> controller;
    private AgingShutterActivity aging;

    /** A face for the detector stand-in: a solid dark oval on a plain light background. */
    private static Bitmap face(int width, int height) {
        // The oval spans the middle half of the width and the middle three fifths of the height:
        // for 320 x 240 it runs from (80, 48) to (240, 192). Its red channel of 20 against the
        // background's 230 is what the save test measures.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(230, 230, 230));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(200, 20, 20));
        new Canvas(bitmap).drawOval(width / 4f, height / 5f, width * 3 / 4f, height * 4 / 5f, paint);
        return bitmap;
    }

    /** Runs the main looper until the condition holds (workers and detector listeners), or fails. */
    private static void await(BooleanSupplier condition) {
        // The deadline is real wall-clock time, because the detector and render workers run on
        // real threads, while the looper's clock is advanced by hand.
        long end = System.currentTimeMillis() + 120_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass advances the paused main looper by 20 ms, running whatever the workers
            // have posted, then sleeps 20 ms so those workers get real time too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void idle() {
        // Advances the main looper's clock by 1.1 s and runs every task due in that window,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** The aging tile on Main, with the permissions granted, opens the screen; it opens the camera. */
    @Before
    public void openFromMain() throws Exception {
        Field instance = FaceProcessor.class.getDeclaredField("instance"); // keeps its first context
        instance.setAccessible(true);
        // Nulling the static field makes the next FaceProcessor lookup build a fresh instance
        // bound to this test's application.
        instance.set(null, null);
        // Without this, images cached by an earlier test would still be held at the start of this
        // one.
        ImageCache.getInstance().clearAll();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivityTest.installCameras();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.clViewAging).performClick();
        // The tile's click starts the screen through the looper, so the intent only exists after
        // idling.
        idle();
        // setup runs create, start and resume; during these the aging screen starts the camera
        // request that shoot later pops.
        controller = Robolectric.buildActivity(AgingShutterActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        aging = controller.get();
    }

    /** Shoots the picture on the camera screen the aging screen opened and hands its result back. */
    private void shoot(Bitmap picture) {
        // getNextStartedActivity consumes the intent, so each camera request can be shot only
        // once.
        Intent request = shadowOf(aging).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), request.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, request).setup().get();
        // The capture button reads this static picture; it is reset right after so no later test
        // captures the same bytes.
        JpegCamera.picture = jpeg(picture);
        camera.findViewById(R.id.imgCapture).performClick();
        JpegCamera.picture = null;
        // Forwards the camera's own result code and intent, so the aging screen handles exactly
        // what the camera returned.
        shadowOf(aging).receiveResult(request, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    private Bitmap shown(int id) {
        ImageView view = aging.findViewById(id);
        // Null when the view is missing or holds no drawable; otherwise the drawable is assumed to
        // be a BitmapDrawable.
        return view == null || view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private String label() {
        return ((TextView) aging.findViewById(R.id.tvTime)).getText().toString();
    }

    /** Waits for the aged layer over the photo, faded to age / 140 with the label at the age. */
    private void awaitAged(int age) {
        // The alpha is compared exactly, so the fade must land precisely on age / 140: for 40 that
        // is 40 / 140f, with the label "After 40".
        await(() -> shown(R.id.imgOld) != null && aging.findViewById(R.id.imgOld).getAlpha() == age / 140f
                && label().equals("After " + age));
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private void click(int id) {
        idle(); // butterknife drops a click that follows another before the looper runs
        aging.findViewById(id).performClick();
        idle();
    }

    /** Picks image or video in the latest ImageOrVideoDialog. */
    private static void choose(int row) {
        // row is R.id.ln_image or R.id.ln_video, the two choices of that dialog.
        latestDialog().findViewById(row).performClick();
        idle();
    }

    private File newest(String extension) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FutureMe");
        File[] files = dir.listFiles((d, name) -> name.endsWith(extension));
        // Returns the first listed match, or null when the folder is missing or holds no file with
        // that extension.
        return files == null || files.length == 0 ? null : files[0];
    }

    private File writeFace() throws Exception {
        File file = new File(aging.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 240 x 320 portrait face, so it matches the size the screen shows for a camera
            // shot.
            out.write(jpeg(face(240, 320)));
        }
        return file;
    }

    /** A shot from the camera screen passes the face check; DetectFragment ages it and fades it in. */
    @Test
    public void cameraShotShowsAgedFace() {
        // A 320 x 240 landscape shot; the checks below find it shown as 240 x 320.
        shoot(face(320, 240));
        // With no year picked, the screen starts at 40, which is why tvYear40 is selected.
        awaitAged(40);
        assertTrue(aging.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof DetectFragment);
        Bitmap photo = shown(R.id.imageView);
        assertEquals(240, photo.getWidth());
        assertEquals(320, photo.getHeight());
        // The aged layer covers the photo exactly, which the pixel comparison in the save test
        // relies on.
        assertEquals(photo.getWidth(), shown(R.id.imgOld).getWidth());
        assertTrue(aging.findViewById(R.id.tvYear40).isSelected());
    }

    /** Gallery pictures, from the camera screen's gallery and from the screen's own button, get aged. */
    @Test
    public void galleryPicturesShowAgedFace() throws Exception {
        Uri picked = Uri.fromFile(writeFace());
        Intent request = shadowOf(aging).getNextStartedActivityForResult().intent;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, request).setup().get();
        // The camera's gallery button starts a picker for a result; the picked uri is delivered to
        // the camera, and the camera's result is then relayed to the aging screen.
        camera.findViewById(R.id.imgGallery).performClick();
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(aging).receiveResult(request, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        awaitAged(40);
        Bitmap first = shown(R.id.imgOld);
        assertEquals(240, shown(R.id.imageView).getWidth());

        // The screen's own gallery button goes through a chooser rather than the camera screen.
        click(R.id.btnGallery);
        Intent chooser = shadowOf(aging).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(aging).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // Waits for a different bitmap instance first; otherwise awaitAged would pass at once on
        // the image aged from the first pick.
        await(() -> shown(R.id.imgOld) != null && shown(R.id.imgOld) != first);
        awaitAged(40);
    }

    /** A picture without a face shows the no-face dialog and no aging. */
    @Test
    public void noFaceShowsDialog() {
        Bitmap plain = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.rgb(230, 230, 230));
        shoot(plain);
        await(() -> latestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) latestDialog()).getAlertType() == SweetAlertDialog.ERROR_TYPE);
        assertEquals(aging.getString(R.string.no_face_detect), ((SweetAlertDialog) latestDialog()).getContentText());
        // No DetectFragment is added when the face check fails.
        assertNull(aging.getSupportFragmentManager().findFragmentById(R.id.frameLayout));
    }

    /** The year buttons fade the aged layer to age / 140, the label counting to the age and no further. */
    @Test
    public void yearButtonsFadeToAge() {
        shoot(face(320, 240));
        awaitAged(40);
        List<String> labels = new ArrayList<>();
        // The watcher records every label set during the fade, not just the last one.
        aging.<TextView>findViewById(R.id.tvTime).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                labels.add(s.toString());
            }
        });
        int from = 40;
        // The order 80, 20, 60 fades up, down across the start, and up again from 20.
        for (int[] year : new int[][]{{R.id.tvYear80, 80}, {R.id.tvYear20, 20}, {R.id.tvYear60, 60}}) {
            labels.clear();
            click(year[0]);
            awaitAged(year[1]);
            for (String label : labels) {
                int shown = Integer.parseInt(label.substring("After ".length()));
                // Every label must lie between the previous age and the new one: from 40 to 80
                // only 40 to 80, then from 80 to 20 only 20 to 80.
                assertTrue(label + " on the way from " + from + " to " + year[1],
                        shown >= Math.min(from, year[1]) && shown <= Math.max(from, year[1]));
            }
            // More than two labels shows the label counted through intermediate ages instead of
            // jumping to the target.
            assertTrue(labels.size() > 2);
            from = year[1];
            assertTrue(aging.findViewById(year[0]).isSelected());
            // Picking any other year clears the selection on 40.
            assertFalse(aging.findViewById(R.id.tvYear40).isSelected());
        }
    }

    /** Save: the image goes to Pictures/FutureMe with the aged layer as the screen shows it; video as mp4. */
    @Test
    public void saveWritesImageAndVideo() throws Exception {
        shoot(face(320, 240));
        awaitAged(40);
        Bitmap photo = shown(R.id.imageView);
        Bitmap aged = shown(R.id.imgOld);

        click(R.id.btnSave);
        choose(R.id.ln_image);
        File image = newest(".jpg");
        assertTrue(((SweetAlertDialog) latestDialog()).getContentText().endsWith(image.getPath()));
        byte[] bytes = Files.readAllBytes(image.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The saved image is expected to blend photo and aged layer with the view's current alpha,
        // the same one the screen shows.
        float alpha = aging.findViewById(R.id.imgOld).getAlpha();
        double error = 0;
        int counted = 0;
        // Every other pixel in each direction is sampled, which keeps the loop short.
        for (int y = 0; y < photo.getHeight(); y += 2) {
            for (int x = 0; x < photo.getWidth(); x += 2) {
                int from = Color.red(photo.getPixel(x, y)), to = Color.red(aged.getPixel(x, y));
                // Only pixels where the two layers differ strongly enough are counted; where they
                // match, any blend gives the same value and proves nothing.
                if (Math.abs(to - from) > 60) {
                    // For example, a photo red of 230, an aged red of 20 and alpha 40 / 140 expect
                    // 230 − 210 × 40 / 140 = 170.
                    error += Math.abs(Color.red(saved.getPixel(x, y)) - (from + (to - from) * alpha));
                    counted++;
                }
            }
        }
        // Requiring over 50 counted pixels ensures the mean error below comes from the oval, not
        // from a handful of edge pixels.
        assertTrue(counted > 50);
        assertTrue("mean error " + error / counted, error / counted < 4);

        click(R.id.btnSave);
        choose(R.id.ln_video);
        // Choosing video shows a progress dialog at once; the export runs in the background.
        SweetAlertDialog progress = (SweetAlertDialog) latestDialog();
        assertEquals(SweetAlertDialog.PROGRESS_TYPE, progress.getAlertType());
        // The export is over when another dialog replaces the progress one as the latest.
        await(() -> latestDialog() != progress);
        // The progress title must have reached 100 % before the dialog closed.
        assertEquals("Exporting 100 %", progress.getTitleText());
        assertFalse(progress.isShowing());
        File video = newest(".mp4");
        assertTrue(video.length() > 0);
        assertTrue(((SweetAlertDialog) latestDialog()).getTitleText().endsWith(video.getPath()));
    }

    /** Save as video: the export dialog's cancel button stops the render. */
    @Test
    public void cancelStopsVideoExport() {
        shoot(face(320, 240));
        awaitAged(40);
        click(R.id.btnSave);
        choose(R.id.ln_video);
        SweetAlertDialog progress = (SweetAlertDialog) latestDialog();
        assertEquals(aging.getString(R.string.do_not_turn_off), progress.getContentText());
        // Cancels only once progress has started, so the cancel reaches a render that is running.
        await(() -> progress.getTitleText().startsWith("Exporting "));
        progress.getButton(SweetAlertDialog.BUTTON_CANCEL).performClick();
        idle();
        assertFalse(progress.isShowing());
        // Completion is detected through DetectFragment's log line starting with "onCanceled".
        await(() -> ShadowLog.getLogsForTag(DetectFragment.class.getName()).stream()
                .anyMatch(log -> log.msg.startsWith("onCanceled")));
        idle();
        // No later dialog appears after cancelling, and the progress never reached 100 %.
        assertTrue(latestDialog() == progress);
        assertFalse(progress.getTitleText().equals("Exporting 100 %"));
    }

    /** Save as video, then the screen closes while the video renders: the render ends without a crash. */
    @Test
    public void leavingDuringVideoExportDoesNotCrash() throws Exception {
        shoot(face(320, 240));
        awaitAged(40);
        click(R.id.btnSave);
        choose(R.id.ln_video);
        // Finds the render thread as the one whose stack contains a VideoRenderer frame; get fails
        // the test if no such thread is running.
        Thread render = Thread.getAllStackTraces().entrySet().stream()
                .filter(thread -> Arrays.stream(thread.getValue())
                        .anyMatch(frame -> frame.getClassName().equals(VideoRenderer.class.getName())))
                .findFirst().get().getKey();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on the render thread after the screen is destroyed would otherwise go
        // unseen; this handler collects them, and finally restores the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            controller.pause().stop().destroy();
            // Waits up to 120 s for the render to finish on its own after the screen is destroyed.
            render.join(120_000);
            idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertFalse(render.isAlive());
        assertEquals(List.of(), crashes);
    }

    /** Share: image or video, ShareActivity opens with the written file's path. */
    @Test
    public void shareOpensShareActivityWithFile() {
        shoot(face(320, 240));
        awaitAged(40);
        click(R.id.btnShare);
        choose(R.id.ln_image);
        // The image share starts ShareActivity straight away, while the video share waits for its
        // render below.
        Intent share = shadowOf(aging).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File image = new File(share.getStringExtra(ShareActivity.IMAGE_PATH_KEY));
        assertTrue(image.getName().endsWith(".jpg") && image.length() > 0);

        click(R.id.btnShare);
        choose(R.id.ln_video);
        await(() -> shadowOf(aging).peekNextStartedActivity() != null);
        // The video's path also travels under IMAGE_PATH_KEY.
        File video = new File(shadowOf(aging).getNextStartedActivity().getStringExtra(ShareActivity.IMAGE_PATH_KEY));
        assertTrue(video.getName().endsWith(".mp4") && video.length() > 0);
    }

    /** Back goes through the interstitial stand-in, which closes at once, and closes the screen. */
    @Test
    public void backClosesScreen() {
        aging.onBackPressed();
        assertTrue(aging.isFinishing());
    }
}
