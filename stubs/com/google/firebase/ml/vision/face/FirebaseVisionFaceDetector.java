package com.google.firebase.ml.vision.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ML Kit's face detector (not the real library). The face is the bounding box of the
 * pixels that differ clearly from the colour of the image's top-left corner; an image of one
 * colour has no face. The result comes as a play-services Task, so listeners run on the main
 * looper as with the real detector.
 */
public class FirebaseVisionFaceDetector {
    /** A pixel belongs to the face when one of its channels differs from the corner's by more. */
    private static final int THRESHOLD = 40;

    public Task<List<FirebaseVisionFace>> detectInImage(FirebaseVisionImage image) {
        Bitmap bitmap = image.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int corner = pixels[0];
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                if (Math.abs(Color.red(p) - Color.red(corner)) > THRESHOLD
                        || Math.abs(Color.green(p) - Color.green(corner)) > THRESHOLD
                        || Math.abs(Color.blue(p) - Color.blue(corner)) > THRESHOLD) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        List<FirebaseVisionFace> faces = new ArrayList<>();
        // At most one face, unlike ML Kit, which finds each face; right stays -1 when no pixel
        // passes the threshold.
        if (right >= 0) {
            faces.add(new FirebaseVisionFace(new Rect(left, top, right + 1, bottom + 1)));
        }
        // The task is already complete when returned, while ML Kit's finishes later, off the
        // calling thread.
        return Tasks.forResult(faces);
    }
}
