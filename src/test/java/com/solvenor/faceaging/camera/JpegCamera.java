/*
 * Robolectric camera shadow that, once a test sets picture, passes those bytes straight to the
 * JPEG callback on takePicture. While picture is null it falls back to the stock shadow's
 * behaviour.
 */
package com.solvenor.faceaging.camera;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Test shadow, named in robolectric.properties: Robolectric's camera, whose takePicture hands the
 * JPEG callback an empty array, given a picture to hand over instead.
 */
@Implements(Camera.class)
public class JpegCamera extends ShadowCamera {
    /**
     * Static, so it is shared by every shadowed Camera and lasts across tests in the same JVM
     * until a test resets it to null.
     */
    public static byte[] picture;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (picture == null) {
            super.takePicture(shutter, raw, jpeg);
        } else {
            // The raw and shutter callbacks are never called here, and the Camera argument is
            // null, so receivers must not depend on it.
            jpeg.onPictureTaken(picture, null);
        }
    }
}
