package com.google.firebase.ml.vision.face;

/**
 * Stand-in for ML Kit's FirebaseVisionFaceDetectorOptions (not the real library). The stand-in
 * detector finds the same box and contours whatever the modes, so the Builder only takes them.
 */
public class FirebaseVisionFaceDetectorOptions {

    public static class Builder {
        public Builder setPerformanceMode(int mode) {
            return this;
        }

        public Builder setLandmarkMode(int mode) {
            return this;
        }

        public Builder setClassificationMode(int mode) {
            return this;
        }

        public Builder setContourMode(int mode) {
            return this;
        }

        public FirebaseVisionFaceDetectorOptions build() {
            return new FirebaseVisionFaceDetectorOptions();
        }
    }
}
