package com.google.firebase.ml.vision.common;

/**
 * Stand-in for ML Kit's FirebaseVisionPoint (not the real library): a point of a face contour
 * found by the stand-in face detector, with only the members the app calls.
 */
public class FirebaseVisionPoint {

    private final Float x;
    private final Float y;

    /**
     * z is dropped; ML Kit's point keeps it for getZ.
     */
    public FirebaseVisionPoint(Float x, Float y, Float z) {
        this.x = x;
        this.y = y;
    }

    public Float getX() {
        return x;
    }

    public Float getY() {
        return y;
    }
}
