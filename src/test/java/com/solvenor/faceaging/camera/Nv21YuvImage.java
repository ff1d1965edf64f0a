/*
 * Robolectric shadow for YuvImage.compressToJpeg that really converts NV21 data to JPEG. It reads
 * the real object's buffer and turns each pixel in the requested rectangle into ARGB through its
 * own luma and shared chroma pair. It writes the pixels into a Bitmap and lets Bitmap.compress
 * encode them to the stream at the given quality. The return value is whatever Bitmap.compress
 * returns.
 */
package com.solvenor.faceaging.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * Test shadow, named in robolectric.properties: Robolectric's YuvImage, whose compressToJpeg
 * returns false, given the NV21 to JPEG conversion the camera preview's frames need.
 */
@Implements(YuvImage.class)
public class Nv21YuvImage {
    /**
     * Robolectric injects the YuvImage being shadowed, so the buffer and sizes come from the
     * caller's own image.
     */
    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        byte[] data = image.getYuvData();
        int width = image.getWidth();
        int chroma = width * image.getHeight(); // the interleaved V and U plane follows the Y plane
        // Only the rectangle is converted, so the output bitmap has the rectangle's size, not the
        // full frame's.
        int[] colors = new int[rectangle.width() * rectangle.height()];
        for (int y = rectangle.top; y < rectangle.bottom; y++) {
            for (int x = rectangle.left; x < rectangle.right; x++) {
                int luma = data[y * width + x] & 0xff;
                // Each 2x2 block of pixels shares one V,U byte pair. For width 4 and height 2,
                // chroma is 8 and pixel (3, 1) reads offset 8 + 0 * 4 + 2 = 10 for V and 11 for U.
                int vu = chroma + (y / 2) * width + (x & ~1);
                int v = (data[vu] & 0xff) - 128;
                int u = (data[vu + 1] & 0xff) - 128;
                // These are the BT.601 full-range YUV to RGB factors, with alpha forced opaque.
                // Each channel is clamped before shifting so no value spills into a neighbouring
                // byte.
                colors[(y - rectangle.top) * rectangle.width() + x - rectangle.left] = 0xff000000
                        | clamp(luma + 1.402 * v) << 16 | clamp(luma - 0.344 * u - 0.714 * v) << 8
                        | clamp(luma + 1.772 * u);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888);
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(double value) {
        // The cast truncates, so 254.9 becomes 254, and anything below 0 or above 255 is pinned to
        // the range end.
        return (int) Math.max(0, Math.min(255, value));
    }
}
