/*
 * Bitmap helpers: rotateBitmap turns an image by a number of degrees and can mirror it left to
 * right after turning, and scaleBitmap fits an image within a square pixel budget while keeping
 * its aspect ratio, returning a mutable copy when no shrink is needed.
 */
package com.solvenor.faceaging.processing;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtils {
    public static Bitmap rotateBitmap(Bitmap original, int angle, boolean mirror) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        if(mirror){
            matrix.postScale(-1, 1);
        }
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(),
                matrix, false);
    }

    public static Bitmap scaleBitmap(Bitmap original, int max_dimension) {
        // Compares areas, not sides: 1000x200 with max_dimension 500 has 200000 pixels, under
        // 250000, so it is copied unscaled even though it is wider than 500.
        if (original.getWidth()*original.getHeight() > max_dimension*max_dimension) {
            int originalWidth = original.getWidth();
            int originalHeight = original.getHeight();
            // The longer side becomes max_dimension and the other scales in proportion: 2000x1000
            // with 500 gives 500x250.
            if (originalWidth > originalHeight) {
                // Landscape
                return Bitmap.createScaledBitmap(original, max_dimension,
                        (int)(((float) max_dimension * originalHeight) / originalWidth), true);
            } else {
                // Portrait
                return Bitmap.createScaledBitmap(original, (int) (((float) max_dimension * originalWidth) / originalHeight),
                        max_dimension, true);
            }
        } else return original.copy(original.getConfig(), true);
    }
}
