/*
 * Triggers a one-off autofocus on the preview's camera when the view is tapped; it does nothing
 * without a camera and ignores errors.
 */
package com.solvenor.faceaging.wiget;

import android.view.View;

class FocusClickListener implements View.OnClickListener {

    public final CameraPreview cameraView;

    public FocusClickListener(CameraPreview cameraPreview) {
        cameraView = cameraPreview;
    }

    @Override
    public void onClick(View view) {
        try {
            if (cameraView.camera != null) {
                cameraView.camera.autoFocus(null);
            }
        } catch (Exception e) {
        }
    }
}
