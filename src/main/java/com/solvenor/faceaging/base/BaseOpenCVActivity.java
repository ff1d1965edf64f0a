/*
 * Starts face processing for a screen. onCreate first loads the OpenCV library, then asks the
 * FaceProcessor singleton to load, and passes the outcome to one of two empty hooks that
 * subclasses override.
 */
package com.solvenor.faceaging.base;

import android.os.Bundle;

import com.solvenor.faceaging.processing.FaceProcessor;

import org.opencv.android.OpenCVLoader;

/**
 * A screen that processes faces: onCreate loads OpenCV and the face data, then reports
 * onInitSuccess or onInitError.
 */
public abstract class BaseOpenCVActivity extends BaseCalligraphyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If OpenCV fails to load, FaceProcessor is never asked to initialise.
        if (!OpenCVLoader.initDebug()) {
            onInitError("Unable to load OpenCV!");
            return;
        }
        FaceProcessor.getInstance(this).init(new FaceProcessor.StatusCallback() {
            @Override
            public void onLoaded() {
                onInitSuccess();
            }

            @Override
            public void onLoadError(String err) {
                onInitError(err);
            }
        });
    }

    protected void onInitSuccess() {
    }

    protected void onInitError(String message) {
    }
}
