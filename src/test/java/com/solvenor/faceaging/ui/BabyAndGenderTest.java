/*
 * Drives the baby predictor and gender switch screens end to end under Robolectric, feeding them
 * drawn bitmaps either as camera shots through ImageCache or as gallery picks, which are PNG files
 * named in the result intent. Each test builds a screen, answers its camera request with
 * receiveResult, then polls with until, which advances the main looper's clock while real time
 * passes for worker threads. It picks up the next screen's intent with started and builds that
 * screen from it, so intents pass from one activity to the next as on a device. setUp clears the
 * singletons and caches that would otherwise carry one test's context, folder or image into the
 * next.
 */
package com.solvenor.faceaging.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.solvenor.faceaging.camera.CameraActivity;
import com.solvenor.faceaging.processing.FaceProcessor;
import com.solvenor.faceaging.processing.FaceProcessorTest;
import com.solvenor.faceaging.processing.FileUtils;
import com.solvenor.faceaging.processing.ImageCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import facetechstudio.face.reading.R;

/** Baby predictor and gender switch, run through their screens on drawn faces. */
@RunWith(RobolectricTestRunner.class)
public class BabyAndGenderTest {
    /**
     * The order matters: babyPredictorClosesWhenRefused answers these three with granted, denied,
     * granted, so only the storage read is refused.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        // FaceProcessor keeps its first context and the data init appends: each test starts anew.
        Field instance = FaceProcessor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting a static field needs no target object, hence the first null.
        instance.set(null, null);
        // FileUtils keeps the Pictures folder of the test that first saved.
        Field appDir = FileUtils.class.getDeclaredField("appDir");
        appDir.setAccessible(true);
        appDir.set(null, null);
        // Clearing the cache keeps a captured image from an earlier test from being read as this
        // test's camera shot; tests that use the camera set one just before answering the camera
        // request.
        ImageCache.getInstance().clearAll();
        // Granted up front so screens go straight to the camera or chooser; the refusal tests deny
        // afterwards, before building their screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /** A dark oval on a light ground, the face the detector stand-in finds. */
    private static Bitmap face(int width, int height) {
        Bitmap bitmap = uniform(width, height);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(90, 60, 50));
        // The oval spans the middle half of the width and two thirds of the height: for 240 by 300
        // it runs from x 60 to 180 and y 50 to 250.
        new Canvas(bitmap).drawOval(width / 4f, height / 6f, width * 3 / 4f, height * 5 / 6f, paint);
        return bitmap;
    }

    private static Bitmap uniform(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Uniform light grey with no dark region, used wherever a picture must hold no face.
        bitmap.eraseColor(Color.rgb(220, 220, 220));
        return bitmap;
    }

    /** A gallery pick: the image as a file, its path under "uri". */
    private static Intent galleryPick(Bitmap bitmap) throws IOException {
        // A real file is written because the screens are handed only a path; PNG is lossless, so
        // the screen decodes exactly the drawn pixels and the quality argument has no effect.
        File file = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // from_gallery marks the result as a gallery pick, so the screen reads the file at uri
        // instead of the captured image in ImageCache.
        return new Intent().putExtra("from_gallery", true).putExtra("uri", file.getPath());
    }

    /** Runs the main looper (and its clock) until the condition holds; work runs on workers too. */
    private static void until(BooleanSupplier condition) {
        // Wall-clock limit of 90 seconds, since image work on worker threads runs in real time,
        // not on the looper's clock.
        long end = System.currentTimeMillis() + 90_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the paused main looper's clock by 50 ms each round so delayed posts and
            // animations run; the short sleep then lets worker threads progress before the
            // condition is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start the screen, passing over what it started before. */
    private static Intent started(Activity activity, Class<?> screen) {
        // A one-element array because the lambda can't assign a captured local.
        Intent[] found = new Intent[1];
        until(() -> {
            // Drains the queue of started activities, dropping those of other classes, and stops
            // as soon as the wanted one is found so any later starts stay queued for the next
            // call.
            for (Intent next; found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(screen.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Takes the next start-for-result and fails unless it is the camera; each call consumes one
     * request, so calls must follow the order in which the screen opens the camera.
     */
    private static IntentForResult cameraOpened(Activity activity) {
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        return camera;
    }

    /** Clicks a Main tile; its screen opens after the interstitial stand-in's loading dialog. */
    private static MainActivity clickTile(int tileId) {
        // setup runs create, start and resume, so the tiles exist and their listeners are set
        // before the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tileId).performClick();
        // 1100 ms of looper time covers the loading dialog's delay before the tile's screen is
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return main;
    }

    private static Bitmap shown(ImageView view) {
        // Expects the view to hold a BitmapDrawable; a null drawable or another type fails with an
        // exception rather than an assertion.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // the binders' debouncing listener takes the next click once the looper has run
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SweetAlertDialog sweetAlert() {
        // Casts the most recent dialog; callers use it only after waiting for a SweetAlertDialog
        // or when one is known to be showing.
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Dad by camera, mom from the gallery: the screen ends starting the result with both children. */
    private static Intent babyResult(BabyPredictActivity baby) throws IOException {
        // The first camera request is for the dad and the second for the mom, as the titles
        // confirm.
        IntentForResult dadCamera = cameraOpened(baby);
        assertEquals(baby.getString(R.string.dad_image), dadCamera.intent.getStringExtra("title"));
        // The camera path delivers no data intent, so the screen takes the bitmap from ImageCache;
        // it must be set before receiveResult.
        ImageCache.getInstance().setCapturedImage(face(240, 300));
        shadowOf(baby).receiveResult(dadCamera.intent, Activity.RESULT_OK, null);
        IntentForResult momCamera = cameraOpened(baby);
        assertEquals(baby.getString(R.string.mom_image), momCamera.intent.getStringExtra("title"));
        // Mom comes by gallery pick at 200 by 260, so the two parents take both input paths and
        // give different crop widths.
        shadowOf(baby).receiveResult(momCamera.intent, Activity.RESULT_OK, galleryPick(face(200, 260)));
        // Both faces are processed on workers, so started polls until the result screen is
        // started.
        return started(baby, ResultBabyActivity.class);
    }

    private static ResultBabyActivity resultBaby() throws IOException {
        BabyPredictActivity baby = Robolectric.buildActivity(BabyPredictActivity.class).setup().get();
        // The result screen is built from the intent the predictor started, so it receives exactly
        // what the predictor produced.
        return Robolectric.buildActivity(ResultBabyActivity.class, babyResult(baby)).setup().get();
    }

    /** Baby predictor: both parents cropped, traced and morphed; the result shows them and the son. */
    @Test
    public void babyPredictorShowsParentsAndSon() throws IOException {
        BabyPredictActivity baby = Robolectric.buildActivity(BabyPredictActivity.class,
                started(clickTile(R.id.clViewBaby), BabyPredictActivity.class)).setup().get();
        Intent resultIntent = babyResult(baby);
        until(baby::isFinishing); // the morph's worker starts the result, then finishes the screen
        // the parents shown are the crops: the face box and a quarter of it on each side
        assertEquals(180, shown(baby.imgDad).getWidth());
        assertEquals(150, shown(baby.imgMom).getWidth());
        assertEquals(View.VISIBLE, baby.mScanDad.getVisibility());

        ResultBabyActivity result = Robolectric.buildActivity(ResultBabyActivity.class, resultIntent).setup().get();
        // The result repeats the crop widths, 180 and 150, from the intent it was built with.
        assertEquals(180, shown(result.mImgDad).getWidth());
        assertEquals(150, shown(result.mImgMom).getWidth());
        assertEquals(result.getString(R.string.our_son), result.mTvChild.getText().toString());
        // The son is the default: his label shows and the male button is selected before any
        // click.
        assertTrue(result.mImgMale.isSelected());
    }

    /** Baby result: the gender buttons switch between son and daughter; switch makes both anew. */
    @Test
    public void resultBabySwitchesChild() throws IOException {
        ResultBabyActivity result = resultBaby();
        // Kept by reference: assertNotSame compares identity, so the daughter must be a different
        // bitmap object.
        Bitmap son = shown(result.mImgChild);
        click(result, R.id.imgGenderFemale);
        Bitmap daughter = shown(result.mImgChild);
        assertNotSame(son, daughter);
        assertEquals(result.getString(R.string.our_daughter), result.mTvChild.getText().toString());
        assertTrue(result.mImgFemale.isSelected() && !result.mImgMale.isSelected());

        // Switch makes the children again off the main thread, so the test waits until the shown
        // bitmap is a new object.
        click(result, R.id.imgSwitch);
        until(() -> shown(result.mImgChild) != daughter);
        // The switch keeps the chosen gender: female stays selected after the new children appear.
        assertTrue(result.mImgFemale.isSelected());
        click(result, R.id.imgGenderMale);
        // After the switch the son is new as well, so the male button shows a bitmap other than
        // the first son.
        assertNotSame(son, shown(result.mImgChild));
        assertEquals(result.getString(R.string.our_son), result.mTvChild.getText().toString());
    }

    /** Baby result: save writes the screen on its gradient to Pictures/FutureMe; share; home. */
    @Test
    public void resultBabySavesSharesAndGoesHome() throws IOException {
        ResultBabyActivity result = resultBaby();
        // The folder save writes into, under the public Pictures directory; setUp cleared
        // FileUtils's cached folder so this test's path is used.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FutureMe");
        click(result, R.id.tvSave);
        // Saving ends with the success dialog, so the test waits for it before listing files.
        until(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        File[] saved = dir.listFiles();
        // Exactly one file shows nothing else was written there during this test.
        assertEquals(1, saved.length);
        assertTrue(sweetAlert().getContentText().endsWith(saved[0].getName()));
        byte[] png = Files.readAllBytes(saved[0].toPath());
        Bitmap screen = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The saved image is the screen layout drawn at its own width; its top-left pixel is the
        // gradient's start colour, #FFB264.
        assertEquals(result.layout_main.getWidth(), screen.getWidth());
        assertEquals(Color.parseColor("#FFB264"), screen.getPixel(0, 0));

        click(result, R.id.tvShare);
        Intent share = started(result, ShareActivity.class);
        // Share passes a path; a non-empty file there shows the image was written before
        // ShareActivity starts.
        assertTrue(new File(share.getStringExtra(ShareActivity.IMAGE_PATH_KEY)).length() > 0);

        click(result, R.id.imgHome);
        // Home starts Main with FLAG_ACTIVITY_CLEAR_TOP, masked out of the other flags, and
        // finishes the result screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started(result, MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(result.isFinishing());
    }

    /** Baby predictor: a parent photo without a face shows the message under it; OK starts again. */
    @Test
    public void babyPredictorNoFaceRestarts() {
        BabyPredictActivity baby = Robolectric.buildActivity(BabyPredictActivity.class).setup().get();
        // Dad's shot is uniform grey, so no face is found for him; mom's shot has a face.
        ImageCache.getInstance().setCapturedImage(uniform(240, 300));
        shadowOf(baby).receiveResult(cameraOpened(baby).intent, Activity.RESULT_OK, null);
        ImageCache.getInstance().setCapturedImage(face(240, 300));
        shadowOf(baby).receiveResult(cameraOpened(baby).intent, Activity.RESULT_OK, null);

        // The dialog shows only after both parents have been processed on workers.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String noFace = baby.getString(R.string.no_face_detect);
        assertEquals(noFace, sweetAlert().getContentText());
        assertEquals(View.VISIBLE, baby.tvDad.getVisibility());
        assertEquals(noFace, baby.tvDad.getText().toString());

        // Confirming the dialog starts over from the dad camera and hides the message under dad's
        // picture again.
        sweetAlert().getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertEquals(baby.getString(R.string.dad_image), cameraOpened(baby).intent.getStringExtra("title"));
        assertEquals(View.INVISIBLE, baby.tvDad.getVisibility());
    }

    /** Baby predictor: a gallery picture that can't be loaded, dad's and then mom's, shows the error; OK starts again. */
    @Test
    public void babyPredictorUnloadablePictureShowsError() {
        BabyPredictActivity baby = Robolectric.buildActivity(BabyPredictActivity.class).setup().get();
        // The uri names a file in the cache folder that is never written, so loading it fails.
        Intent missing = new Intent().putExtra("from_gallery", true).putExtra("uri", new File(baby.getCacheDir(), "none.png").getPath());
        shadowOf(baby).receiveResult(cameraOpened(baby).intent, Activity.RESULT_OK, missing);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(baby.getString(R.string.error_occur), sweetAlert().getContentText());
        sweetAlert().getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();

        // After OK the flow restarts with dad; here he gets a valid camera shot and mom the
        // missing file, so the error is raised for the second parent as well.
        IntentForResult dadCamera = cameraOpened(baby);
        assertEquals(baby.getString(R.string.dad_image), dadCamera.intent.getStringExtra("title"));
        ImageCache.getInstance().setCapturedImage(face(240, 300));
        shadowOf(baby).receiveResult(dadCamera.intent, Activity.RESULT_OK, null);
        shadowOf(baby).receiveResult(cameraOpened(baby).intent, Activity.RESULT_OK, missing);
        // No null check is needed: the first error dialog stays the latest until the new one
        // replaces it.
        until(() -> sweetAlert().isShowing());
        assertEquals(baby.getString(R.string.error_occur), sweetAlert().getContentText());
    }

    /** Baby predictor: a refused permission closes the screen. */
    @Test
    public void babyPredictorClosesWhenRefused() {
        // Denied before the screen is built, so it requests permissions in its setup; the request
        // code is read back from the shadow.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        BabyPredictActivity baby = Robolectric.buildActivity(BabyPredictActivity.class).setup().get();
        int requestCode = shadowOf(baby).getLastRequestedPermission().requestCode;
        // Calling the callback directly with one denial among three grants shows that a single
        // refusal is enough to finish.
        baby.onRequestPermissionsResult(requestCode, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(baby.isFinishing());
    }

    private static View chooser(int id) {
        // The chooser is the latest dialog the gender screen showed; it must be showing when an
        // option is clicked.
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        return chooser.findViewById(id);
    }

    /** The chooser's choice runs crop, points and render; the path's animation opens the result. */
    private static Intent genderResult(GenderSwitchGenActivity gender, int choice) {
        // Clicking a gender option starts the processing; the result screen starts only after that
        // work and an animation, hence started's polling.
        chooser(choice).performClick();
        return started(gender, ResultGenderActivity.class);
    }

    private static ResultGenderActivity resultGender() {
        // Without extras the gender screen reads its face from ImageCache, so the image is set
        // before the build.
        ImageCache.getInstance().setCapturedImage(face(240, 300));
        GenderSwitchGenActivity gender = Robolectric.buildActivity(GenderSwitchGenActivity.class).setup().get();
        ResultGenderActivity result = Robolectric.buildActivity(ResultGenderActivity.class,
                genderResult(gender, R.id.imgMale)).setup().get();
        // The result screen renders on a worker, so it is returned only once a picture is shown.
        until(() -> result.mImgResult.getDrawable() != null);
        return result;
    }

    /** Whether the colour is the face colour, at the centre, of one of the folder's models. */
    private static boolean modelColour(Activity activity, String folder, int colour) throws IOException {
        // Each model is sampled at (100, 125), the same point the rendered face is read at.
        for (Bitmap model : FaceProcessorTest.models(activity, folder)) {
            // A difference under 12 by FaceProcessorTest.diff counts as a match.
            if (FaceProcessorTest.diff(model.getPixel(100, 125), colour) < 12) return true;
        }
        return false;
    }

    /** Gender switch: a large camera shot is scaled, the chosen gender rendered and shown beside the source. */
    @Test
    public void genderSwitchRendersChosenGender() throws IOException {
        MainActivity main = clickTile(R.id.clViewGender);
        IntentForResult camera = cameraOpened(main);
        // 1200 by 1100 is wider than 1024, so the screen scales it down: 1100 × 1024 / 1200 =
        // 938.67, kept as 938.
        ImageCache.getInstance().setCapturedImage(face(1200, 1100));
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        GenderSwitchGenActivity gender = Robolectric.buildActivity(GenderSwitchGenActivity.class,
                started(main, GenderSwitchGenActivity.class)).setup().get();
        assertEquals(1024, shown(gender.mImgFace).getWidth());
        assertEquals(938, shown(gender.mImgFace).getHeight());

        Intent resultIntent = genderResult(gender, R.id.imgFemale);
        // The female choice travels as a boolean extra, and the gender screen finishes once it has
        // started the result.
        assertTrue(resultIntent.getBooleanExtra(ResultGenderActivity.NOW_IS_FEMALE_KEY, false));
        assertTrue(gender.isFinishing());
        ResultGenderActivity result = Robolectric.buildActivity(ResultGenderActivity.class, resultIntent).setup().get();
        until(() -> result.mImgResult.getDrawable() != null);
        Bitmap rendered = shown(result.mImgResult);
        // The rendered face is 200 wide whatever the source size.
        assertEquals(200, rendered.getWidth());
        int centre = rendered.getPixel(100, 125);
        // The centre colour must match a female model and no male one, showing the chosen folder
        // was used.
        assertTrue(modelColour(result, "female_model", centre) && !modelColour(result, "male_model", centre));
        // The gender icon is checked by the resource it was created from.
        assertEquals(R.drawable.ic_female_white_24dp, shadowOf(result.mImgGenderIcon.getDrawable()).getCreatedFromResId());
    }

    /** Gender switch: a gallery photo without a face shows the no-face dialog; dismissing it closes. */
    @Test
    public void genderSwitchNoFaceCloses() throws IOException {
        // The path goes through EXTRA_IMAGE_PATH, not ImageCache; the picture is uniform grey, so
        // no face is found.
        Intent intent = new Intent().putExtra(GenderSwitchGenActivity.EXTRA_IMAGE_PATH,
                galleryPick(uniform(240, 300)).getStringExtra("uri"));
        GenderSwitchGenActivity gender = Robolectric.buildActivity(GenderSwitchGenActivity.class, intent).setup().get();
        until(() -> ShadowDialog.getLatestDialog() != null);
        // Detection runs after a gender is chosen, so the no-face dialog follows the click.
        chooser(R.id.imgMale).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals(gender.getString(R.string.no_face_detect_title), sweetAlert().getTitleText());
        sweetAlert().dismiss();
        // The dismiss handling is posted, so the looper must idle before the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gender.isFinishing());
    }

    /** Gender switch: cancelling the chooser closes the screen. */
    @Test
    public void genderSwitchChooserCancelCloses() {
        ImageCache.getInstance().setCapturedImage(face(240, 300));
        GenderSwitchGenActivity gender = Robolectric.buildActivity(GenderSwitchGenActivity.class).setup().get();
        // Cancelling instead of choosing finishes the screen once the looper has run.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gender.isFinishing());
    }

    /** Gender result: switch renders the face again with a model picked from the folder's two. */
    @Test
    public void resultGenderSwitchRendersAgain() {
        ResultGenderActivity result = resultGender();
        Bitmap first = shown(result.mImgResult);
        boolean other = false;
        // Twenty taps bound the loop: a switch may pick the same model again, so the loop stops at
        // the first picture whose pixels differ from the first.
        for (int tap = 0; tap < 20 && !other; tap++) {
            Bitmap before = shown(result.mImgResult);
            click(result, R.id.imgSwitch);
            // Waits for a new bitmap object; sameAs then compares pixels with the first render.
            until(() -> shown(result.mImgResult) != before);
            other = !shown(result.mImgResult).sameAs(first);
        }
        assertTrue(other);
    }

    /** Gender result: save asks for storage and then writes a JPEG to Pictures/FutureMe; share; home. */
    @Test
    public void resultGenderSavesSharesAndGoesHome() throws IOException {
        // Write storage is denied before the result screen is built, so save has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResultGenderActivity result = resultGender();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FutureMe");
        click(result, R.id.tvSave);
        // Nothing is saved while the permission is missing; the folder may not exist yet.
        assertTrue(!dir.exists() || dir.list().length == 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is delivered by calling the callback directly with the code of the last
        // request.
        result.onRequestPermissionsResult(shadowOf(result).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The files are listed straight after the callback, with no polling, so the save must
        // finish within it.
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        // This success message ends with the full path, where the baby screen's ends with the
        // name.
        assertTrue(sweetAlert().getContentText().endsWith(saved[0].getPath()));
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        // The JPEG keeps the render's 200 pixel width.
        assertEquals(200, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        click(result, R.id.tvShare);
        Intent share = started(result, ShareActivity.class);
        assertTrue(new File(share.getStringExtra(ShareActivity.IMAGE_PATH_KEY)).length() > 0);

        click(result, R.id.imgHome);
        // Home must start Main and finish the result screen; its flags are not checked here.
        started(result, MainActivity.class);
        assertTrue(result.isFinishing());
    }
}
