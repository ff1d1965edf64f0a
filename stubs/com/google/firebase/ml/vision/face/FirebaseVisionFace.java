/*
 * Places every contour at fixed proportions of the bounding box instead of locating it in the
 * image as ML Kit does. getContour copies the chosen points into a new list on each call.
 */
package com.google.firebase.ml.vision.face;

import android.graphics.Rect;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ML Kit's FirebaseVisionFace (not the real library): a face found by the stand-in
 * detector. Its contours keep the real numbering and point counts, placed at fixed proportions of
 * the bounding box: 1 all points in the order below (131), 2 face (36, an ellipse clockwise from
 * the top), 3 to 6 left eyebrow top and bottom, right eyebrow top and bottom (5 each), 7 and 8
 * left and right eye (16 each), 9 upper lip top (11), 10 upper lip bottom, 11 lower lip top,
 * 12 lower lip bottom (9 each), 13 nose bridge (2), 14 nose bottom (3). The head faces the camera.
 */
public class FirebaseVisionFace {
    private final Rect boundingBox;
    /** Contours 2 to 14, at index type - 2. */
    private final List<List<FirebaseVisionPoint>> contours = new ArrayList<>();

    FirebaseVisionFace(Rect boundingBox) {
        this.boundingBox = boundingBox;
        List<FirebaseVisionPoint> face = new ArrayList<>();
        for (int i = 0; i < 36; i++) {
            double angle = 2 * Math.PI * i / 36;
            face.add(point(0.5 + 0.48 * Math.sin(angle), 0.5 - 0.48 * Math.cos(angle)));
        }
        contours.add(face);
        contours.add(arc(0.20, 0.42, 0.30, 0.03, 5, true));
        contours.add(arc(0.20, 0.42, 0.33, 0.02, 5, true));
        contours.add(arc(0.58, 0.80, 0.30, 0.03, 5, true));
        contours.add(arc(0.58, 0.80, 0.33, 0.02, 5, true));
        contours.add(eye(0.32));
        contours.add(eye(0.68));
        contours.add(arc(0.35, 0.65, 0.75, 0.05, 11, true));
        contours.add(arc(0.35, 0.65, 0.75, 0.01, 9, false));
        contours.add(arc(0.35, 0.65, 0.75, -0.01, 9, false));
        contours.add(arc(0.35, 0.65, 0.75, -0.05, 9, false));
        List<FirebaseVisionPoint> noseBridge = new ArrayList<>();
        noseBridge.add(point(0.5, 0.42));
        noseBridge.add(point(0.5, 0.60));
        contours.add(noseBridge);
        contours.add(arc(0.43, 0.57, 0.63, -0.02, 3, true));
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    /**
     * Always 0 here; ML Kit estimates the head's turn.
     */
    public float getHeadEulerAngleY() {
        return 0f;
    }

    public FirebaseVisionFaceContour getContour(int contourType) {
        List<FirebaseVisionPoint> points = new ArrayList<>();
        if (contourType == FirebaseVisionFaceContour.ALL_POINTS) {
            for (List<FirebaseVisionPoint> contour : contours) {
                points.addAll(contour);
            }
        } else if (contourType >= 2 && contourType - 2 < contours.size()) {
            points.addAll(contours.get(contourType - 2));
        }
        return new FirebaseVisionFaceContour(points);
    }

    /** The point at (u, v) of the box, each from 0 to 1. */
    private FirebaseVisionPoint point(double u, double v) {
        return new FirebaseVisionPoint((float) (boundingBox.left + u * boundingBox.width()),
                (float) (boundingBox.top + v * boundingBox.height()), 0f);
    }

    /** n points from x0 to x1 (ends included or not) on a curve at v, raised by bulge midway. */
    private List<FirebaseVisionPoint> arc(double x0, double x1, double v, double bulge, int n, boolean ends) {
        List<FirebaseVisionPoint> points = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // n = 5 with ends gives t = 0, 0.25 … 1. n = 9 without ends gives t = 0.1 … 0.9, which
            // leaves out both corners.
            double t = ends ? i / (n - 1.0) : (i + 1) / (n + 1.0);
            points.add(point(x0 + (x1 - x0) * t, v - bulge * Math.sin(Math.PI * t)));
        }
        return points;
    }

    /** 16 points on an ellipse around (u, 0.42), clockwise from its left corner. */
    private List<FirebaseVisionPoint> eye(double u) {
        List<FirebaseVisionPoint> points = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            double angle = 2 * Math.PI * i / 16;
            points.add(point(u - 0.09 * Math.cos(angle), 0.42 - 0.035 * Math.sin(angle)));
        }
        return points;
    }
}
