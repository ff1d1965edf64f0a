/*
 * Robolectric tests for FaceProcessor's callback-based pipeline: frontal-face checks, cropping,
 * landmark and triangle-point detection, aging, warping onto models and masks, and the two-parent
 * morph. Each test builds a fresh singleton in setUp, runs init, and waits for onLoaded before any
 * processing call. Inputs are drawn synthetic bitmaps: a skin oval with a dark eye band, or a
 * uniform ground. Every callback interface is served by the Recorder, whose await pumps the main
 * looper until a terminal callback arrives. Results are judged by per-pixel channel differences
 * against the input or against the asset models the processor could have picked.
 */
package com.solvenor.faceaging.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FaceProcessorTest {
    /**
     * GROUND fills the background and SKIN the oval. Tests compare exact pixels against these
     * colours, so changing them changes the expected crop pixels.
     */
    static final int GROUND = Color.rgb(220, 220, 220);
    static final int SKIN = Color.rgb(230, 180, 140);

    private Application app;
    private FaceProcessor processor;

    @Before
    public void setUp() throws Exception {
        // Loads OpenCV's native code into the test JVM; the processor's image work fails without
        // it.
        assertTrue(OpenCVLoader.initDebug());
        app = RuntimeEnvironment.getApplication();
        // Must run before getInstance, or the processor left by an earlier test, with its old
        // context, would be returned.
        resetInstance();
        processor = FaceProcessor.getInstance(app);
        Recorder loaded = new Recorder();
        processor.init(loaded);
        // Processing calls are only made after init has reported success, which await enforces by
        // blocking on the loaded event.
        assertEquals("loaded", loaded.await());
    }

    /** FaceProcessor is a singleton holding its first context: each test starts a new one. */
    private static void resetInstance() throws Exception {
        Field instance = FaceProcessor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null target sets the static field, so the next getInstance builds a new processor.
        instance.set(null, null);
    }

    /** A face for the stand-in detector: a skin oval in (60, 40, 180, 220) with a dark eye band. */
    static Bitmap face() {
        Bitmap bitmap = oval(240, 300, GROUND, SKIN, new RectF(60, 40, 180, 220));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(64, 64, 64));
        // The dark band spans x 84–156 and y 108–123, inside the oval's box in its upper half,
        // giving the detector an eye-like feature.
        new Canvas(bitmap).drawRect(84, 108, 156, 123, paint);
        return bitmap;
    }

    /**
     * The oval is inscribed in box, so pixels outside box keep the ground colour.
     */
    static Bitmap oval(int width, int height, int ground, int skin, RectF box) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(ground);
        Paint paint = new Paint();
        paint.setColor(skin);
        canvas.drawOval(box, paint);
        return bitmap;
    }

    /**
     * Same 240 x 300 size as face() but only ground colour, the no-face input for every negative
     * test.
     */
    static Bitmap uniform() {
        Bitmap bitmap = Bitmap.createBitmap(240, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(GROUND);
        return bitmap;
    }

    /**
     * Largest per-channel difference, ignoring alpha. For example, diff(rgb(10, 20, 30), rgb(15,
     * 10, 30)) is max(5, 10, 0) = 10.
     */
    public static int diff(int a, int b) {
        return Math.max(Math.abs(Color.red(a) - Color.red(b)),
                Math.max(Math.abs(Color.green(a) - Color.green(b)), Math.abs(Color.blue(a) - Color.blue(b))));
    }

    /** Pixels where the two differ clearly; the corner must match (RGB_565 results, so within 8). */
    static int changedPixels(Bitmap result, Bitmap original) {
        assertEquals(original.getWidth(), result.getWidth());
        assertEquals(original.getHeight(), result.getHeight());
        // Pixel (2, 2) is outside every drawn oval, so it checks that the background came through
        // unchanged within 565 rounding.
        assertTrue(diff(result.getPixel(2, 2), original.getPixel(2, 2)) <= 8);
        int changed = 0;
        for (int y = 0; y < original.getHeight(); y++) {
            for (int x = 0; x < original.getWidth(); x++) {
                // 40 is well above the 8 allowed for 565 rounding, so only real edits are counted.
                if (diff(result.getPixel(x, y), original.getPixel(x, y)) > 40) changed++;
            }
        }
        return changed;
    }

    private List<FirebaseVisionPoint> landmarks(Bitmap bitmap) {
        Recorder points = new Recorder();
        processor.detectLandmarks(bitmap, points);
        assertEquals("landmarks", points.await());
        // Unchecked cast: detectLandmarks reports through onSuccess(List), which stores the list
        // in result.
        return (List<FirebaseVisionPoint>) points.result;
    }

    /** The model images of an asset folder. */
    public static List<Bitmap> models(Context context, String folder) throws IOException {
        List<Bitmap> models = new ArrayList<>();
        for (String name : context.getAssets().list(folder)) {
            // Only .png entries are loaded; other files in the folder are skipped.
            if (name.endsWith(".png")) models.add(FileUtils.loadBitmapFromAsset(context.getAssets(), folder + "/" + name));
        }
        return models;
    }

    /** Changed pixels against the nearest of the folder's models, the one the processor picked. */
    private int changedFromModel(Bitmap result, String folder) throws IOException {
        int fewest = Integer.MAX_VALUE;
        for (Bitmap model : models(app, folder)) {
            // changedPixels also asserts equal sizes and corner colour, so every model in the
            // folder must share the result's size and background corner.
            fewest = Math.min(fewest, changedPixels(result, model));
        }
        return fewest;
    }

    /** Start-up: init reads the assets; a context without them gets onLoadError and no onLoaded. */
    @Test
    public void initReportsMissingAssets() throws Exception {
        resetInstance();
        // The wrapper keeps the test application but answers getAssets with the framework's asset
        // manager, which lacks the app's asset files.
        FaceProcessor bare = FaceProcessor.getInstance(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
        Recorder status = new Recorder();
        bare.init(status);
        assertEquals("loadError", status.await());
        assertEquals("Error when read triangle file!", status.result);
        // By the time the wait ended, loadError was the only event recorded; no start or loaded
        // callback came first.
        assertEquals(Collections.singletonList("loadError"), status.events);
    }

    /** Aging shutter: a face inside the frame is accepted, a uniform frame has none. */
    @Test
    public void checkFrontalFace() {
        Recorder accepted = new Recorder();
        processor.checkFrontalFace(face(), accepted);
        assertEquals("accepted", accepted.await());
        Recorder none = new Recorder();
        processor.checkFrontalFace(uniform(), none);
        assertEquals("noFace", none.await());
    }

    /** Crop: the face box widened by a quarter on each side, the top clamped to the image. */
    @Test
    public void cropFaceAddsQuarterMarginClamped() {
        Recorder crop = new Recorder();
        processor.cropFace(face(), crop);
        assertEquals("crop", crop.await());
        Bitmap cropped = (Bitmap) crop.result;
        // box 120 x 180 at (60, 40): 30 px left and right, 45 px top (clamped to 0) and bottom
        assertEquals(180, cropped.getWidth());
        // Height runs from the clamped top 0 to 220 + 45 = 265, while width runs 60 − 30 = 30 to
        // 180 + 30 = 210, giving 180.
        assertEquals(265, cropped.getHeight());
        assertEquals(GROUND, cropped.getPixel(1, 1));
        // Crop point (90, 140) is original point (120, 140), just below the oval's centre (120,
        // 130) and clear of the eye band, so it is still pure skin.
        assertEquals(SKIN, cropped.getPixel(90, 140));
    }

    @Test
    public void cropFaceWithoutFace() {
        Recorder crop = new Recorder();
        processor.cropFace(uniform(), crop);
        assertEquals("noFaces", crop.await());
    }

    /** Landmarks: the 131 contour points of the face, and the 23 points picked from its contours. */
    @Test
    public void detectPoints() {
        List<FirebaseVisionPoint> all = landmarks(face());
        // Every point must fall within the oval's box, 60–180 in x and 40–220 in y.
        assertEquals(131, all.size());
        for (FirebaseVisionPoint p : all) {
            assertTrue(p.getX() >= 60 && p.getX() <= 180 && p.getY() >= 40 && p.getY() <= 220);
        }
        Recorder points = new Recorder();
        processor.detectTrianglePoints(face(), points);
        assertEquals("points", points.await());
        // detectTrianglePoints reports the full point list in result and the picked subset in
        // result2.
        assertEquals(all.size(), ((List<?>) points.result).size());
        List<FirebaseVisionPoint> picked = (List<FirebaseVisionPoint>) points.result2;
        assertEquals(23, picked.size());
        // the left eye's first point (ALL_POINTS 56) and the face contour's 25th
        assertEquals(all.get(56).getX(), picked.get(0).getX());
        assertEquals(all.get(25).getY(), picked.get(1).getY());
    }

    @Test
    public void detectPointsWithoutFace() {
        Recorder landmarks = new Recorder();
        processor.detectLandmarks(uniform(), landmarks);
        // With no face, detectLandmarks ends in onError(String) and never in onSuccess.
        assertEquals("error", landmarks.await());
        Recorder points = new Recorder();
        processor.detectTrianglePoints(uniform(), points);
        assertEquals("error", points.await());
        assertEquals("No face was found!", points.result);
    }

    /** Aging: the old mask changes the face and leaves the ground as it was, at the input's size. */
    @Test
    public void renderAgingChangesOnlyTheFace() {
        Bitmap input = face();
        Recorder aging = new Recorder();
        processor.renderAging(input, aging);
        assertEquals("result", aging.await());
        Bitmap aged = (Bitmap) aging.result;
        // More than 500 pixels changed by over 40 in some channel.
        assertTrue(changedPixels(aged, input) > 500);
        // Columns x = 10 and x = 230 lie outside the oval's 60–180 span. They are sampled every 10
        // rows and must stay ground colour within 8.
        for (int y = 0; y < 300; y += 10) {
            assertTrue(diff(aged.getPixel(10, y), GROUND) <= 8);
            assertTrue(diff(aged.getPixel(230, y), GROUND) <= 8);
        }
    }

    @Test
    public void renderAgingWithoutFace() {
        Recorder aging = new Recorder();
        processor.renderAging(uniform(), aging);
        assertEquals("noFace", aging.await());
    }

    /** Gender switch: the face goes onto the male model when the view is not transformed. */
    @Test
    public void renderWithPointsUsesModel() throws Exception {
        Bitmap input = face();
        Recorder warp = new Recorder();
        processor.renderWithPoints(input, landmarks(input), false, warp);
        assertEquals("result", warp.await());
        // Even the nearest male_model image differs from the result in more than 200 pixels, so
        // the output is not a bare model.
        assertTrue(changedFromModel((Bitmap) warp.result, "male_model") > 200);
    }

    /** Warp to a given mask: its own face is found, and the input's face is cloned into it. */
    @Test
    public void warpToMask() {
        // A green oval on a light ground, different in size and colours from face(), so the
        // processor has to find a face in the mask itself.
        Bitmap mask = oval(200, 250, Color.rgb(235, 235, 235), Color.rgb(90, 160, 100), new RectF(40, 30, 160, 210));
        Recorder warp = new Recorder();
        processor.warpToMask(face(), mask, warp);
        assertEquals("result", warp.await());
        assertTrue(changedPixels((Bitmap) warp.result, mask) > 200);

        Bitmap input = face();
        Recorder withPoints = new Recorder();
        // The same warp again, this time with the input's landmarks supplied instead of detected
        // inside the call.
        processor.warpToMaskWithPoints(input, landmarks(input), mask, withPoints);
        assertEquals("result", withPoints.await());
        assertTrue(changedPixels((Bitmap) withPoints.result, mask) > 200);
    }

    /** Baby predictor: each parent's face is blended into a boy and a girl model. */
    @Test
    public void morphMasksGivesBoyAndGirl() throws Exception {
        Bitmap first = face();
        Bitmap second = face();
        Recorder morph = new Recorder();
        // Both parents' landmarks are detected first, since morphMasks takes them as arguments.
        processor.morphMasks(first, landmarks(first), second, landmarks(second), morph);
        assertEquals("pair", morph.await());
        // result holds the boy image and result2 the girl image, each judged against its own model
        // folder.
        assertTrue(changedFromModel((Bitmap) morph.result, "model_bbboy") > 200);
        assertTrue(changedFromModel((Bitmap) morph.result2, "model_bbgirl") > 200);
    }

    /** Takes every callback of the processing calls; the last one (any but starts and progress) ends the wait. */
    static class Recorder implements FaceProcessor.StatusCallback, FaceProcessor.DetectionCallback,
            FaceProcessor.LandmarkCallback, FaceProcessor.PointsCallback, FaceProcessor.ResultCallback,
            FaceCropper.FaceCropCallback, FaceAgingProcessor.FaceAgingCallback, VideoRenderer.RenderListener {
        /**
         * Synchronized, because callbacks may be added from worker threads while the test thread
         * reads the list.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch done = new CountDownLatch(1);
        volatile Object result;
        /**
         * Volatile, so values set on a callback thread are seen by the test thread once the latch
         * opens.
         */
        volatile Object result2;
        volatile String last;

        private void end(String event, Object first, Object second) {
            // The fields are written before countDown, so await never returns with them unset.
            result = first;
            result2 = second;
            last = event;
            events.add(event);
            done.countDown();
        }

        /** Waits for the last callback, running the main looper, where detector results arrive. */
        String await() {
            // A two-minute limit; on timeout, last is returned as it stands, possibly null, and
            // the caller's assertEquals fails.
            long deadline = System.currentTimeMillis() + 120_000;
            try {
                do {
                    // Runs pending main-looper tasks first, then waits 20 ms on the latch, so
                    // results posted to the main thread can still arrive.
                    shadowOf(Looper.getMainLooper()).idle();
                } while (!done.await(20, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < deadline);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return last;
        }

        /**
         * onStart and onError() only record an event and never end the wait; a bare onError()
         * leaves await to run until the deadline.
         */
        public void onStart() { events.add("start"); }
        public void onError() { events.add("error"); }
        public void onLoaded() { end("loaded", null, null); }
        public void onLoadError(String err) { end("loadError", err, null); }
        public void onNoFace() { end("noFace", null, null); }
        public void onFaceRejected() { end("rejected", null, null); }
        public void onFaceAccepted() { end("accepted", null, null); }
        public void onSuccess(List<FirebaseVisionPoint> landmarks) { end("landmarks", landmarks, null); }
        public void onSuccess(List<FirebaseVisionPoint> landmarks, List<FirebaseVisionPoint> triangles) { end("points", landmarks, triangles); }
        public void onError(String msg) { end("error", msg, null); }
        public void onResult(Bitmap bitmap) { end("result", bitmap, null); }
        public void onNoFaces() { end("noFaces", null, null); }
        public void onSuccess(Bitmap faceBitmap) { end("crop", faceBitmap, null); }
        public void onFailure() { end("failure", null, null); }
        public void onResult(Bitmap bitmap1, Bitmap bitmap2) { end("pair", bitmap1, bitmap2); }
        /**
         * Progress is recorded as text such as "progress 12", which the video tests look for in
         * events.
         */
        public void onProgress(int progress) { events.add("progress " + progress); }
        public void onCancelled() { end("cancelled", null, null); }
        public void onComplete(String filePath) { end("complete", filePath, null); }
    }
}
