/*
 * Shows a live camera preview on this SurfaceView and samples preview frames for face checks. Both
 * startCamera and surfaceCreated lead to startPreview, which sets sizes, orientation, the frame
 * callback and the display before starting the preview. stopCamera and surfaceDestroyed release
 * the camera. At most once per second, onPreviewFrame turns the NV21 frame into JPEG, decodes and
 * rotates it, and hands it to FaceProcessor, whose callbacks reach the PreviewListener as a
 * face/no-face boolean. The camera field is shared with FocusClickListener, which autofocuses on
 * tap until takePicture removes it.
 */
package com.solvenor.faceaging.wiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.solvenor.faceaging.processing.BitmapUtils;
import com.solvenor.faceaging.processing.FaceProcessor;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraPreview extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";

    public PreviewListener previewListener;
    public Camera camera;
    public SurfaceHolder holder;
    /**
     * Starts as the front camera, but getCamera switches it to the back camera if opening fails,
     * which also changes orientation and rotation results.
     */
    public int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Together with targetHeight, gives the aspect ratio chooseSize requires and the minimum width
     * it accepts: with 1280x720, only 16:9 sizes at least 1280 wide qualify.
     */
    public int targetWidth = 1280;
    public int targetHeight = 720;
    /**
     * Starts at -1 so the first frame always passes the one-second check in onPreviewFrame.
     */
    public long lastFrameTime = -1;

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registers the surface callbacks and tap-to-focus at construction, so surfaceCreated and
        // surfaceDestroyed reach this view.
        initHolder();
     }
    /**
     * Opens a camera only when none is held, so repeated calls do nothing. If opening fails,
     * camera stays null and a later call tries again.
     */
    public void startCamera() {

        if (camera == null) {
            camera = getCamera();
            if ((holder != null) && (camera != null)) {
                startPreview(camera, holder);
            }
        }
    }

    /**
     * Stops the preview and clears the frame callback before release, so no frame arrives for a
     * released camera. Nulling the field lets startCamera open a camera again.
     */
    public void stopCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.cancelAutoFocus();
            camera.release();
            camera = null;
        }
    }

    /**
     * Tries cameraId first. On any exception it switches cameraId to the back camera and retries,
     * so cameraId then names the camera actually opened. Returns null if both attempts fail.
     */
    private Camera getCamera() {
        Camera mCamera = null;
        try {
            mCamera = Camera.open(cameraId);
        } catch (Exception e) {
            try {
                cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                mCamera = Camera.open(cameraId);
            } catch (Exception ex) {
                e.printStackTrace();
            }
        }
        return mCamera;
    }

    /**
     * When chooseSize finds no match, the camera keeps its current picture or preview size. Writes
     * through the camera field, so that field must be non-null.
     */
    private void setCameraConfig(Camera.Parameters parameters) {
        Camera.Size s;
        List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        s = chooseSize(sizeList, targetWidth, targetHeight);
        if (s != null) {
            parameters.setPictureSize(s.width, s.height);
        }
        parameters.setPictureFormat(ImageFormat.JPEG);
        s = chooseSize(previewSizes, targetWidth, targetHeight);
        if (s != null) {
            parameters.setPreviewSize(s.width, s.height);
        }
        camera.setParameters(parameters);
    }

    /**
     * rotationAngle is fixed at 0, so the result depends only on the sensor orientation. For the
     * front camera it is mirrored: orientation 270 gives (360 - 270) % 360 = 90. For the back
     * camera, 90 stays 90.
     */
    public final void updateDisplayOrientation() {
        if (camera != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int rotationAngle = 0;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                int result = (info.orientation + rotationAngle) % 360;
                result = (360 - result) % 360;
                camera.setDisplayOrientation(result);
            } else {
                int result = (info.orientation + rotationAngle + 360) % 360;
                camera.setDisplayOrientation(result);
            }
        }
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Restarts the camera so the new id takes effect; getCamera may still fall back to the back
     * camera.
     */
    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
        stopCamera();
        startCamera();
    }

    /**
     * Measured size can exceed what the parent offers. With width 1080 and height 2400, 2400/1080
     * ≈ 2.22 > 1.78 gives (1350, 2400). With 1080 by 1800, 1.67 ≤ 1.78 gives (1080, 1920).
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keep the view at a 16:9 portrait aspect ratio
        final float aspect = 16f / 9f;

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (1f * height / width > aspect) {
            setMeasuredDimension((int) (height / aspect), height);
        } else {
            setMeasuredDimension(width, (int) (width * aspect));
        }
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        if (previewListener != null) {
            // onFrame fires for every frame; only the detection below is throttled.
            previewListener.onFrame();
        }
        // Run face detection on at most one frame per second
        if (System.currentTimeMillis() - lastFrameTime >= 1000) {
            lastFrameTime = System.currentTimeMillis();
            // Reads the field once, so a concurrent stopCamera cannot null it between the check
            // and its use.
            Camera mCamera = this.camera;
            if (mCamera != null) {
                try {
                    Camera.Parameters parameters = mCamera.getParameters();
                    // The frame bytes carry no dimensions, so the current preview size is used to
                    // interpret them as NV21.
                    Camera.Size size = parameters.getPreviewSize();
                    int width = size.width;
                    int height = size.height;

                    YuvImage image = new YuvImage(bytes, ImageFormat.NV21, width, height, null);
                    // The raw frame length is only the initial buffer capacity; the stream grows
                    // as needed.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream(bytes.length);
                    if (image.compressToJpeg(new Rect(0, 0, width, height), 100, stream)) {
                        byte[] imageBytes = stream.toByteArray();
                        stream.close();

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // RGB_565 uses two bytes per pixel instead of four for ARGB_8888, which is
                        // enough for the face check.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        Bitmap decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
                        // Rotates by 90 for the back camera and 270 otherwise, to match the
                        // sensor's mounting.
                        Bitmap rotatedImage = BitmapUtils.rotateBitmap(decodedImage, getPhotoRotationDegree(), false);
                        decodedImage.recycle();
                        if (previewListener != null) {
                            // onError and onNoFace report false and onFaceAccepted reports true.
                            // onStart and onFaceRejected report nothing.
                            FaceProcessor.getInstance(getContext()).checkFrontalFace(rotatedImage, new FaceProcessor.DetectionCallback() {
                                @Override
                                public void onError() {
                                    previewListener.onFaceStateChanged(false);
                                    Log.d(TAG, "onError: ");
                                }

                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onNoFace() {
                                    previewListener.onFaceStateChanged(false);
                                    Log.d(TAG, "onNoFaceDetect: ");
                                }

                                @Override
                                public void onFaceAccepted() {
                                    previewListener.onFaceStateChanged(true);
                                    Log.d(TAG, "onHaveFace: ");
                                }

                                @Override
                                public void onFaceRejected() {
                                }
                            });
                        }
                        rotatedImage.recycle();
                    }
                } catch (Exception ignore) {
                }
            }
        }

    }

    /**
     * Any id other than the back camera is treated as front-facing.
     */
    public int getPhotoRotationDegree() {
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            return 90;
        }
        return 270;
    }

    /**
     * Torch or off; a failing setParameters, for example on a camera without flash, is ignored.
     */
    public void setFlashLight(boolean status) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(status ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
            }
        }
    }

    public void setOnPreviewListener(PreviewListener listener) {
        previewListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (camera != null) {
            startPreview(camera, holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        stopCamera();
    }

    public final void initHolder() {
        holder = getHolder();
        holder.addCallback(this);
        setOnClickListener(new FocusClickListener(this));
    }

    /**
     * Returns false with no camera. After a capture, taps no longer trigger autofocus, because the
     * listener is not reinstalled here.
     */
    public boolean takePicture(Camera.PictureCallback pictureCallback) {
        if (camera == null) {
            return false;
        }
        camera.takePicture(null, null, pictureCallback);
        setOnClickListener(null);
        return true;
    }

    public interface PreviewListener {
        void onFrame();

        void onFaceStateChanged(boolean haveFace);
    }

    /**
     * Parameters and orientation are set before the preview starts. Any exception is printed and
     * leaves the preview stopped.
     */
    public final void startPreview(Camera camera, SurfaceHolder surfaceHolder) {
        try {
            setCameraConfig(this.camera.getParameters());
            updateDisplayOrientation();
            camera.setPreviewCallback(this);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the list in place by ascending width, then returns the narrowest size whose ratio
     * equals width:height and whose width is at least targetWidth. The ratio is compared by
     * cross-multiplying, with no floats. For 1920x1080 against 1280x720, 1920*720 = 1080*1280 =
     * 1382400, so it matches. 960x540 also matches the ratio but is too narrow. Returns null if
     * none fits.
     */
    public final Camera.Size chooseSize(List<Camera.Size> sizes, int width, int height) {
        Collections.sort(sizes, new SizeComparator());
        for (Camera.Size size : sizes) {
            if ((size.width * height == size.height * width) && (size.width >= targetWidth)) {
                return size;
            }
        }
        return null;
    }

    /**
     * Orders by width only. Collections.sort is stable, so sizes of equal width keep their
     * original order.
     */
    private class SizeComparator implements Comparator<Camera.Size> {

        public int compareWidths(Camera.Size lhs, Camera.Size rhs) {
            int leftWidth = lhs.width;
            int rightWidth = rhs.width;

            if (leftWidth > rightWidth) return 1;
            if (leftWidth < rightWidth) return -1;
            return 0;
        }

        @Override
        public int compare(Camera.Size size, Camera.Size size2) {
            return compareWidths(size, size2);
        }
    }
}
