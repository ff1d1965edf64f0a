/*
 * Detects faces in a bitmap and returns a crop of the largest face, widened on each side by a
 * quarter of its box width and on top and bottom by a quarter of its height, then clamped to the
 * image. The detector listeners pass each result to onFacesFound, which calls onNoFaces, onFailure
 * or onSuccess; a detection failure calls onError instead. onFailure covers both the case where no
 * face box fits inside the image and the case where a contour point falls outside it.
 */
package com.solvenor.faceaging.processing;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceContour;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;

import java.util.List;

public class FaceCropper {
    /**
     * A 200-pixel-wide box gets a 50-pixel margin on each side, growing to 300 before clamping.
     */
    private static final int MARGIN_DIVISOR = 4;

    FirebaseVisionFaceDetector detector;

    public FaceCropper(FirebaseVisionFaceDetector detector) {
        this.detector = detector;
    }

    public interface FaceCropCallback {
        void onNoFaces();

        void onSuccess(Bitmap faceBitmap);

        void onError(String e);

        void onFailure();
    }

    public void cropFace(Bitmap image, FaceCropCallback callback) {

        FirebaseVisionImage firebaseImage = FirebaseVisionImage.fromBitmap(image);
        detector.detectInImage(firebaseImage)
                .addOnSuccessListener(faces -> {
                    onFacesFound(callback, image, firebaseImage, faces);
                })
                .addOnFailureListener(e -> handleError(callback, e));
    }

    private static void onFacesFound(FaceCropCallback callback, Bitmap image, FirebaseVisionImage firebaseImage, List<FirebaseVisionFace> faces) {
        if (faces.size() == 0) {
            callback.onNoFaces();
            return;
        }
        // Rect.contains excludes the right and bottom edges, so the last column and row reject
        // contour points.
        Rect constrainRect = new Rect(0, 0, image.getWidth() - 1, image.getHeight() - 1);
        FirebaseVisionFace face = null;
        for (FirebaseVisionFace f : faces) {
            if (FaceProcessor.isRectContained(constrainRect, f.getBoundingBox())) {
                face = f;
                break;
            }
        }
        if (face == null) {
            callback.onFailure();
            return;
        }
        // The largest face is chosen independently of the containment loop above.
        FirebaseVisionFace finalFace = FaceProcessor.findLargestFace(faces);
        List<FirebaseVisionPoint> facePoints = finalFace.getContour(FirebaseVisionFaceContour.ALL_POINTS).getPoints();
        for (FirebaseVisionPoint point : facePoints) {
            if (!constrainRect.contains(point.getX().intValue(), point.getY().intValue())) {
                callback.onFailure();
                return;
            }
        }
        Rect boundingBox = finalFace.getBoundingBox();
        final int margin = boundingBox.width() / MARGIN_DIVISOR;
        // verticalMargin is applied to both top and bottom.
        final int verticalMargin= boundingBox.height()/MARGIN_DIVISOR;
        boundingBox.left = boundingBox.left - margin;
        // For left=30 and margin=50 the edge would fall at -20, so it clamps to 0.
        if (boundingBox.left <= 0) {
            boundingBox.left = 0;
        }
        boundingBox.right = boundingBox.right + margin;
        // The edges are clamped to width-1 and height-1 so that createBitmap's left plus width
        // never exceeds the image.
        if (boundingBox.right >= firebaseImage.getBitmap().getWidth()) {
            boundingBox.right = firebaseImage.getBitmap().getWidth() - 1;
        }
        boundingBox.top = boundingBox.top-verticalMargin;
        if (boundingBox.top<=0){
            boundingBox.top = 0;
        }
        boundingBox.bottom = boundingBox.bottom + verticalMargin;
        if (boundingBox.bottom >= firebaseImage.getBitmap().getHeight()) {
            boundingBox.bottom = firebaseImage.getBitmap().getHeight() - 1;
        }
        callback.onSuccess(Bitmap.createBitmap(image, boundingBox.left, boundingBox.top, boundingBox.width(), boundingBox.height()));
    }

    private static void handleError(FaceCropCallback callback, Exception e) {
        callback.onError("Error when detect face!");
    }
}
