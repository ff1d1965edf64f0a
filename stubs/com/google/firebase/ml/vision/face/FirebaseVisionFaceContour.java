package com.google.firebase.ml.vision.face;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;

import java.util.List;

/**
 * Stand-in for ML Kit's FirebaseVisionFaceContour (not the real library): the points of one
 * contour of a face found by the stand-in detector.
 */
public class FirebaseVisionFaceContour {
    public static final int ALL_POINTS = 1;

    private final List<FirebaseVisionPoint> points;

    FirebaseVisionFaceContour(List<FirebaseVisionPoint> points) {
        this.points = points;
    }

    public List<FirebaseVisionPoint> getPoints() {
        return points;
    }
}
