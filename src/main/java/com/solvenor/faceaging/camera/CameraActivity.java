/*
 * Runs the photo screen, where the layout's buttons drive a CameraPreview that is opened in
 * onResume and released in onPause. A shutter press decodes the JPEG, rotates it by the preview's
 * photo rotation, puts it in the ImageCache singleton and finishes with RESULT_OK. A gallery pick
 * comes back through onActivityResult and finishes with the picked URI. The preview also reports
 * whether a face is in frame, which sets the status text and its selected state.
 */
package com.solvenor.faceaging.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solvenor.faceaging.base.BaseOpenCVActivity;
import com.solvenor.faceaging.processing.BitmapUtils;
import com.solvenor.faceaging.processing.ImageCache;
import com.solvenor.faceaging.wiget.CameraPreview;

import facetechstudio.face.reading.R;

/**
 * Takes a face photo. A shot is returned through ImageCache.setCapturedImage; a gallery pick as
 * the "uri" extra beside "from_gallery". Back returns RESULT_CANCELED.
 */
public class CameraActivity extends BaseOpenCVActivity implements CameraPreview.PreviewListener {
    /**
     * Only a result with this request code is treated as a gallery pick.
     */
    private static final int REQUEST_GALLERY = 2001;

    private CameraPreview mCameraPreview;
    private TextView mTvFaceState;
    private boolean flashOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        mCameraPreview = findViewById(R.id.cameraPreview);
        mTvFaceState = findViewById(R.id.tvFaceState);
        TextView title = findViewById(R.id.tvTitle);
        // Without the extra, the title keeps the layout's own text.
        if (getIntent().hasExtra("title")) {
            title.setText(getIntent().getStringExtra("title"));
        }
        mCameraPreview.setOnPreviewListener(this);
        findViewById(R.id.imgBack).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.imgCapture).setOnClickListener(v -> capture());
        findViewById(R.id.imgGallery).setOnClickListener(v -> openGallery());
        findViewById(R.id.imgSwitchCamera).setOnClickListener(v -> switchCamera());
        findViewById(R.id.imgFlash).setOnClickListener(v -> toggleFlash(v));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCameraPreview.startCamera();
    }

    @Override
    protected void onPause() {
        // Stopped before super, so the camera is released whenever the screen leaves the
        // foreground, and onResume reopens it.
        mCameraPreview.stopCamera();
        super.onPause();
    }

    private void capture() {
        mCameraPreview.takePicture((data, camera) -> {
            // The callback's bytes are a JPEG. Rotating by 90 or 270 degrees swaps width and
            // height, so a 160 by 120 shot from the 270-degree front camera is cached at 120 by
            // 160.
            Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
            ImageCache.getInstance().setCapturedImage(
                    BitmapUtils.rotateBitmap(picture, mCameraPreview.getPhotoRotationDegree(), false));
            // The image is cached before the result is set, so the caller can read it as soon as
            // RESULT_OK arrives.
            setResult(RESULT_OK);
            finish();
        });
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    private void switchCamera() {
        // Front goes to back, and any other id, back included, goes to front.
        mCameraPreview.setCameraId(mCameraPreview.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK
                : Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    private void toggleFlash(View flashButton) {
        // flashOn starts false and is only flipped here, and the button's selected state mirrors
        // it.
        flashOn = !flashOn;
        mCameraPreview.setFlashLight(flashOn);
        flashButton.setSelected(flashOn);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves the screen open on the camera.
        if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent result = new Intent();
            result.putExtra("from_gallery", true);
            result.putExtra("uri", data.getData().toString());
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    public void onFrame() {
    }

    @Override
    public void onFaceStateChanged(boolean haveFace) {
        mTvFaceState.setText(haveFace ? R.string.face_in_frame : R.string.no_face_in_frame);
        mTvFaceState.setSelected(haveFace);
    }
}
