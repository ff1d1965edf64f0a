/*
 * Drives CameraActivity under Robolectric with two shadow cameras registered. The tests check the
 * title extra, the face state fed from synthetic preview frames, capture into ImageCache, the
 * gallery round trip, camera and flash switching, and back. Each test opens a fresh activity
 * through open(), which installs the cameras first, and reads results from the activity's shadow.
 */
package com.solvenor.faceaging.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.solvenor.faceaging.processing.ImageCache;
import com.solvenor.faceaging.wiget.CameraPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import facetechstudio.face.reading.R;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * Encodes as JPEG at quality 95, the format the capture callback decodes. The compression
     * shifts colours slightly, so the pixel checks use thresholds.
     */
    public static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** The device's cameras: a front one at 270 degrees and a back one at 90. */
    public static void installCameras() {
        // The loop index serves as both camera id and facing constant: 0 is back and 1 is front.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    private static CameraActivity open() {
        // The cameras must exist before setup, because setup runs onResume, which starts the
        // preview.
        installCameras();
        return Robolectric.buildActivity(CameraActivity.class,
                new Intent().putExtra("title", "Aging shutter")).setup().get();
    }

    /** An NV21 preview frame: light grey, with a dark oval in the middle when it shows a face. */
    private static byte[] frame(Camera.Size size, boolean face) {
        // NV21 holds a full luma plane followed by half as many bytes of interleaved chroma, so w
        // by h needs w*h*3/2 bytes. Filling with 128 makes the chroma neutral.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // The oval has half-widths of a quarter of the width and a third of the height, so
                // at 640 by 480 both are 160, a circle. Luma is 40 inside the oval and 220
                // outside.
                double dx = (x - size.width / 2.0) / (size.width / 4.0), dy = (y - size.height / 2.0) / (size.height / 3.0);
                nv21[y * size.width + x] = (byte) (face && dx * dx + dy * dy < 1 ? 40 : 220);
            }
        }
        return nv21;
    }

    /** Camera screen: the title extra, the preview running, and the face state from its frames. */
    @Test
    public void showsTitlePreviewAndFaceState() throws InterruptedException {
        CameraActivity activity = open();
        assertEquals("Aging shutter", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        CameraPreview preview = activity.findViewById(R.id.cameraPreview);
        ShadowCamera camera = shadowOf(preview.camera);
        assertTrue(camera.isPreviewing());
        TextView faceState = activity.findViewById(R.id.tvFaceState);
        Camera.Size size = preview.camera.getParameters().getPreviewSize();
        // Frames are fed by hand, and idling the main looper lets any work queued there finish
        // before the assertions.
        preview.onPreviewFrame(frame(size, true), preview.camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(faceState.isSelected());
        assertEquals(activity.getString(R.string.face_in_frame), faceState.getText().toString());
        Thread.sleep(1000); // the preview checks one frame a second, by the wall clock
        preview.onPreviewFrame(frame(size, false), preview.camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(faceState.isSelected());
        assertEquals(activity.getString(R.string.no_face_in_frame), faceState.getText().toString());
    }

    /** Capture: the shot, turned by the preview's photo rotation, is cached and RESULT_OK returned. */
    @Test
    public void captureCachesRotatedShot() {
        CameraActivity activity = open();
        // A 160 by 120 shot whose left half is black and right half is white.
        Bitmap shot = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.WHITE);
        Paint dark = new Paint();
        dark.setColor(Color.BLACK);
        new Canvas(shot).drawRect(0, 0, 80, 120, dark);
        // Set before the click and cleared right after, so the static bytes do not leak into later
        // tests.
        JpegCamera.picture = jpeg(shot);
        activity.findViewById(R.id.imgCapture).performClick();
        JpegCamera.picture = null;

        Bitmap cached = ImageCache.getInstance().getCapturedImage();
        // The 270-degree turn swaps the sides, so 160 by 120 becomes 120 by 160.
        assertEquals(120, cached.getWidth());
        assertEquals(160, cached.getHeight());
        // The front camera's 270 degrees turn the dark left half to the bottom.
        assertTrue(Color.red(cached.getPixel(60, 150)) < 60);
        assertTrue(Color.red(cached.getPixel(60, 10)) > 200);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** Gallery: the picked image comes back as RESULT_OK with from_gallery and its uri. */
    @Test
    public void galleryReturnsPickedUri() {
        CameraActivity activity = open();
        activity.findViewById(R.id.imgGallery).performClick();
        // Takes the pick intent that the screen started, so the result below matches its request
        // code.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // Feeding the picked URI back runs onActivityResult as if the gallery had returned.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(result.getBooleanExtra("from_gallery", false));
        assertEquals(image.toString(), result.getStringExtra("uri"));
        assertTrue(activity.isFinishing());
    }

    /** Switch camera reopens the other camera; flash toggles the torch and the button's state. */
    @Test
    public void switchesCameraAndFlash() {
        CameraActivity activity = open();
        CameraPreview preview = activity.findViewById(R.id.cameraPreview);
        // The preview opens the front camera first.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.imgSwitchCamera).performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, preview.getCameraId());
        // Switching reopens the camera, and the preview runs again on the new one.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(preview.camera).isPreviewing());

        activity.findViewById(R.id.imgFlash).performClick();
        // The flash state is read from the camera parameters: torch when on, and off once toggled
        // again.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, preview.camera.getParameters().getFlashMode());
        assertTrue(activity.findViewById(R.id.imgFlash).isSelected());
        activity.findViewById(R.id.imgFlash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, preview.camera.getParameters().getFlashMode());
        assertFalse(activity.findViewById(R.id.imgFlash).isSelected());
    }

    /** Back returns RESULT_CANCELED. */
    @Test
    public void backCancels() {
        CameraActivity activity = open();
        // Back finishes without setResult, so the default RESULT_CANCELED remains.
        activity.findViewById(R.id.imgBack).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
