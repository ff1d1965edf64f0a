/*
 * Shows an ethnicity breakdown for a face the user picks: a click on the circle opens the camera
 * screen, whose result is either a gallery URI decoded by Glide or a bitmap taken from ImageCache,
 * each with 512 as the size limit. The bitmap goes to FaceCropper with the Firebase detector built
 * in setupDetection. Its callbacks either show error dialogs or, on success, draw triangle points
 * on the path view and then post the face to FacePlusPlusClient, asking for the ethnicity
 * attribute. The reply's first face picks one of four showXResult methods, which fill the chart
 * and labels with random shares where one share takes the remainder so they sum to 1. Save and
 * share draw the main layout into a PNG file; onDestroy deletes entries in the app's files
 * directory whose names contain "tmp".
 */
package com.solvenor.faceaging.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tormezo.InterstitialManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;
import com.google.gson.Gson;
import com.solvenor.faceaging.base.BaseCalligraphyActivity;
import com.solvenor.faceaging.camera.CameraActivity;
import com.solvenor.faceaging.models.Attributes;
import com.solvenor.faceaging.models.Ethnicity;
import com.solvenor.faceaging.models.Face;
import com.solvenor.faceaging.models.FaceDetection;
import com.solvenor.faceaging.processing.BitmapUtils;
import com.solvenor.faceaging.processing.FacePlusPlusClient;
import com.solvenor.faceaging.processing.FaceCropper;
import com.solvenor.faceaging.processing.FaceProcessor;
import com.solvenor.faceaging.processing.FileUtils;
import com.solvenor.faceaging.processing.ImageCache;
import com.solvenor.faceaging.processing.ImageUtils;
import com.solvenor.faceaging.wiget.EthnicityView;
import com.solvenor.faceaging.wiget.PathView;
import com.solvenor.faceaging.wiget.ScanView;

import de.hdodenhof.circleimageview.CircleImageView;

import facetechstudio.face.reading.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class EthnicityActivity extends BaseCalligraphyActivity {

    /**
     * Chart that receives the same six-value share array as the percentage labels.
     */
    @BindView(R.id.ethnicityView)
    EthnicityView ethnicityView;

    @BindView(R.id.tvSpanishPercent)
    TextView mTvSpanishPercent;

    @BindView(R.id.tvAsianPercent)
    TextView mTvAsianPercent;
    @BindView(R.id.tvItalianPercent)
    TextView mTvItalianPercent;
    @BindView(R.id.tvWhitePercent)
    TextView mTvWhitePercent;
    @BindView(R.id.tvBlackPercent)
    TextView mtvBlackPercent;
    @BindView(R.id.tvOtherPercent)
    TextView mTvOtherPercent;

    @BindView(R.id.imgBgHeader)
    ImageView mImgHeader;

    @BindView(R.id.clMain)
    ConstraintLayout mClMain;

    @BindView(R.id.scanView)
    ScanView mScanView;
    @BindView(R.id.circleAvatar)
    CircleImageView mCircleAvatar;

    @BindView(R.id.mPathView)
    PathView mPathView;

    /**
     * Built once in setupDetection and shared by every FaceCropper created in detectFace and
     * loadImageFromUri.
     */
    private FirebaseVisionFaceDetector faceDetector;
    /**
     * Receives crop results that may arrive off the UI thread, so each branch posts its view work
     * with runOnUiThread.
     */
    private FaceCropper.FaceCropCallback detectionListener;
    /**
     * Receives the ethnicity reply; it is passed to FacePlusPlusClient from the worker thread
     * started in detectionListener.onSuccess.
     */
    private FacePlusPlusClient.FaceCallback ethnicityListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ethnicity);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout; until then every @BindView field is null.
        ButterKnife.bind(this);
        // Starts FaceProcessor loading so that detectTrianglePoints can be used later; both status
        // callbacks do nothing.
        FaceProcessor.getInstance(this).init(new FaceProcessor.StatusCallback() {
            @Override
            public void onLoaded() {

            }

            @Override
            public void onLoadError(String error) {

            }
        });

        // Permission results come back through onRequestPermissionsResult to EthnicityPermissions.
        EthnicityPermissions.requestPermissions(EthnicityActivity.this);
        // Must run here, before any camera result arrives, because onActivityResult relies on
        // faceDetector and detectionListener being set.
        setupDetection();
    }


    private void setupDetection() {
        Glide.with(this).load(R.drawable.bg_header).into(mImgHeader);
        FirebaseVisionFaceDetectorOptions options =
                new FirebaseVisionFaceDetectorOptions.Builder()
                        .setPerformanceMode(1)
                        .setLandmarkMode(1)
                        .setClassificationMode(1)
                        .setContourMode(1)
                        .build();
        faceDetector = FirebaseVision.getInstance().getVisionFaceDetector(options);
        detectionListener = new FaceCropper.FaceCropCallback() {
            @Override
            public void onFailure() {
                // Same dialog as showAlignFaceDialog; dismissing it closes the screen.
                runOnUiThread(() -> {
                    mScanView.setVisibility(View.GONE);
                    final SweetAlertDialog dialog = new SweetAlertDialog(EthnicityActivity.this, SweetAlertDialog.ERROR_TYPE);
                    dialog.setTitle(R.string.need_align_face);
                    dialog.setContentText(getResources().getString(R.string.aligh_head_tips));
                    dialog.setOnDismissListener(dialog1 -> finish());
                    dialog.show();
                });

            }

            @Override
            public void onNoFaces() {
                runOnUiThread(() -> {
                    showAlignFaceDialog();
                    mScanView.setVisibility(View.GONE);
                });
            }

            @Override
            public void onSuccess(final Bitmap faceBitmap) {
                // Only the view updates are posted; the rest of onSuccess continues on the calling
                // thread.
                runOnUiThread(() -> {
                    mCircleAvatar.setImageBitmap(faceBitmap);
                    mScanView.scheduleLayoutUpdate();
                });
                // Asks the service for the ethnicity attribute only.
                final Pair<String, String> param = new Pair<>("return_attributes", "ethnicity");
                // A count of 1 lets the upload wait for point detection; both PointsCallback
                // branches count down, so the wait ends on success or error.
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                FaceProcessor.getInstance(EthnicityActivity.this).detectTrianglePoints(faceBitmap, new FaceProcessor.PointsCallback() {

                    @Override
                    public void onSuccess(List<FirebaseVisionPoint> landmarks, List<FirebaseVisionPoint> convertedPoints) {
                        mPathView.setVisibility(View.VISIBLE);
                        mPathView.animatePath(FaceProcessor.toAndroidPoints(convertedPoints), null);
                        mPathView.setSourceSize(faceBitmap.getWidth(), faceBitmap.getHeight());
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onError(String message) {
                        countDownLatch.countDown();
                    }
                });
                // The wait runs on a new thread so the caller of onSuccess is not blocked. await
                // returns on count-down or after 2500 ms, whichever comes first, and its result is
                // ignored, so the upload starts even on timeout: if the points take 3 s, the
                // request goes out at 2.5 s.
                new Thread(() -> {
                    try {
                        // wait for detect points
                        countDownLatch.await(2500, TimeUnit.MILLISECONDS);
                        // The reply, or a failure, arrives in ethnicityListener.
                        FacePlusPlusClient.detectFaceFromBitmap(getApplicationContext(), faceBitmap, param, ethnicityListener);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }).start();

            }

            @Override
            public void onError(String message) {
                // Shows the detector's message as is; dismissing it finishes the activity.
                runOnUiThread(() -> {
                    mScanView.setVisibility(View.GONE);
                    final SweetAlertDialog dialog = new SweetAlertDialog(EthnicityActivity.this, SweetAlertDialog.ERROR_TYPE);
                    dialog.setContentText(message);
                    dialog.setOnDismissListener(dialog1 -> finish());
                    dialog.show();
                });
            }
        };

        ethnicityListener = new FacePlusPlusClient.FaceCallback() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                // Gson maps the JSON onto FaceDetection; only the first face's ethnicity is read.
                FaceDetection faceDetection = gson.fromJson(response, FaceDetection.class);
                List<Face> faces = faceDetection.getFaces();
                // A reply with zero faces leads to the align-face dialog, which closes the screen
                // on dismiss.
                if (faces.size() > 0) {
                    final Attributes attributes = faces.get(0).getAttributes();
                    if (attributes != null) {
                        Ethnicity ethnicity = attributes.getEthnicity();
                        if (ethnicity != null) {
                            final String value = ethnicity.getValue();
                            runOnUiThread(() -> {
                                mScanView.setVisibility(View.GONE);
                                showEthnicity(value);
                            });
                        }
                    }
                } else {
                    runOnUiThread(() -> {
                        mScanView.setVisibility(View.GONE);
                        showAlignFaceDialog();
                    });
                }
            }

            @Override
            public void onError() {
                runOnUiThread(() -> {
                    mScanView.setVisibility(View.GONE);
                    // The dialog is not cancelable, so OK is the only way out, and it finishes the
                    // activity.
                    final AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(EthnicityActivity.this)
                            .setCancelable(false)
                            .setMessage(getString(R.string.error_occur))
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                dialog.dismiss();
                                finish();
                            });
                    // Skips showing when the activity is already destroyed, since a dialog cannot
                    // be attached to a destroyed activity's window.
                    if (!isDestroyed()) {
                        builder.create().show();
                    }
                });
            }
        };
    }

    /**
     * Called on the UI thread from the crop and reply callbacks; dismissal finishes the activity.
     */
    private void showAlignFaceDialog() {
        final SweetAlertDialog dialog = new SweetAlertDialog(EthnicityActivity.this, SweetAlertDialog.ERROR_TYPE);
        dialog.setTitle(R.string.need_align_face);
        dialog.setContentText(getResources().getString(R.string.aligh_head_tips));
        dialog.setOnDismissListener(dialog1 -> finish());
        dialog.show();
    }

    @OnClick(R.id.imgCircle)
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE})
    void chooseAnother() {
        startActivityForResult(new Intent(EthnicityActivity.this, CameraActivity.class), 1001);
    }

    /**
     * Compares the upper-cased value with four labels, and anything else falls back to the white
     * result: "asian" becomes "ASIAN" and calls showAsianResult, while "HISPANIC" calls
     * showWhiteResult.
     */
    private void showEthnicity(String eth) {
        if (eth.toUpperCase().equals("WHITE")) {
            showWhiteResult();
        } else if (eth.toUpperCase().equals("BLACK")) {
            showBlackResult();
        } else if (eth.toUpperCase().equals("ASIAN")) {
            showAsianResult();
        } else if (eth.toUpperCase().equals("INDIA")) {
            showIndianResult();
        } else {
            showWhiteResult();
        }
    }

    /**
     * spanish is (0..1999 + 1000) / 10000, so 0.1000–0.2999, and the other four are 0.0001–0.1000,
     * leaving white at least 0.3001. Example: 0.15 + 0.05 + 0.02 + 0.03 + 0.01 = 0.26, so white =
     * 0.74.
     */
    private void showWhiteResult() {
        Random random = new Random();
        float spanish = (random.nextInt(2000) + 1000) / 10000f;
        float italian = (random.nextInt(1000) + 1) / 10000f;
        float black = (random.nextInt(1000) + 1) / 10000f;
        float asian = (random.nextInt(1000) + 1) / 10000f;
        float other = (random.nextInt(1000) + 1) / 10000f;
        float white = 1 - (spanish + italian + black + asian + other);

        ethnicityView.setValue(new float[]{spanish, asian, italian, white, black, other});
        updatePercentages(new float[]{spanish, asian, italian, white, black, other});
    }

    /**
     * Five draws of 0.0001–0.1000 each take at most 0.5, so the black remainder is always at least
     * 0.5.
     */
    private void showBlackResult() {
        Random random = new Random();
        float spanish = (random.nextInt(1000) + 1) / 10000f;
        float italian = (random.nextInt(1000) + 1) / 10000f;
        float white = (random.nextInt(1000) + 1) / 10000f;
        float asian = (random.nextInt(1000) + 1) / 10000f;
        float other = (random.nextInt(1000) + 1) / 10000f;
        float black = 1 - (spanish + italian + white + asian + other);

        ethnicityView.setValue(new float[]{spanish, asian, italian, white, black, other});
        updatePercentages(new float[]{spanish, asian, italian, white, black, other});
    }


    /**
     * asian is 0.0500–0.1499 and four others are at most 0.1 each, so the remainder stored in
     * other is at least 0.4501.
     */
    private void showAsianResult() {
        Random random = new Random();
        float spanish = (random.nextInt(1000) + 1) / 10000f;
        float asian = (random.nextInt(1000) + 500) / 10000f;
        float italian = (random.nextInt(1000) + 1) / 10000f;
        float black = (random.nextInt(1000) + 1) / 10000f;
        float white = (random.nextInt(1000) + 1) / 10000f;
        float other = 1 - (spanish + asian + italian + black + white);

        ethnicityView.setValue(new float[]{spanish, other, asian, black, italian, white});
        updatePercentages(new float[]{spanish, other, asian, black, italian, white});
    }

    /**
     * asian is 0.1000–0.1999 here, so the remainder stored in other is at least 0.4001; e.g. 0.05
     * + 0.15 + 0.04 + 0.03 + 0.06 = 0.33 gives other = 0.67.
     */
    private void showIndianResult() {
        Random random = new Random();
        float spanish = (random.nextInt(1000) + 1) / 10000f;
        float asian = (random.nextInt(1000) + 1000) / 10000f;
        float italian = (random.nextInt(1000) + 1) / 10000f;
        float black = (random.nextInt(1000) + 1) / 10000f;
        float white = (random.nextInt(1000) + 1) / 10000f;
        float other = 1 - (spanish + asian + italian + black + white);

        ethnicityView.setValue(new float[]{spanish, asian, other, black, italian, white});
        updatePercentages(new float[]{spanish, asian, other, black, italian, white});
    }

    // Order: spanish, asian, italian, white, black, other
    private void updatePercentages(float[] percentages) {
        // Each share is scaled by 100, formatted with two decimals in the default locale, and then
        // followed by "%": 0.7412 shows as "74.12%", or "74,12%" where the decimal mark is a
        // comma. The array needs at least six elements.
        mTvSpanishPercent.setText(String.format(Locale.getDefault(), "%.2f", percentages[0] * 100));
        mTvSpanishPercent.append("%");
        mTvAsianPercent.setText(String.format(Locale.getDefault(), "%.2f", percentages[1] * 100));
        mTvAsianPercent.append("%");
        mTvItalianPercent.setText(String.format(Locale.getDefault(), "%.2f", percentages[2] * 100));
        mTvItalianPercent.append("%");
        mTvWhitePercent.setText(String.format(Locale.getDefault(), "%.2f", percentages[3] * 100));
        mTvWhitePercent.append("%");
        mtvBlackPercent.setText(String.format(Locale.getDefault(), "%.2f", percentages[4] * 100));
        mtvBlackPercent.append("%");
        mTvOtherPercent.setText(String.format(Locale.getDefault(), "%.2f", percentages[5] * 100));
        mTvOtherPercent.append("%");
    }

    @OnClick(R.id.imgHome)
    void onHomeClick() {
        // Navigation waits for the interstitial's close callback, so Home does nothing visible
        // until the ad has closed.
        final InterstitialManager.AdClosedListener listener = new InterstitialManager.AdClosedListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(EthnicityActivity.this, MainActivity.class);
                // CLEAR_TOP with NEW_TASK brings up MainActivity and clears the screens above it;
                // this screen then finishes itself.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                EthnicityActivity.this.startActivity(intent);
                EthnicityActivity.this.finish();
            }
        };
        InterstitialManager.getInstance().show(EthnicityActivity.this, listener);
    }

    @OnClick(R.id.tvSave)
    void onSaveClick() {
        // Runs on a new thread because PNG encoding and file writes block.
        new Thread(EthnicityActivity.this::saveImage).start();
    }

    private void saveImage() {
        // The capture covers the whole main layout, chart and labels included; a null capture
        // shows a toast and closes the screen.
        final Bitmap bitmap = ImageUtils.captureView(mClMain);
        if (bitmap == null) {
            runOnUiThread(() -> Toast.makeText(EthnicityActivity.this, "Error", Toast.LENGTH_SHORT).show());
            finish();
            return;
        }
        final File imageFile = FileUtils.createImageFile();
        Runnable errorAction = () -> showSaveError();
        try {
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            // The media scanner broadcast lets gallery apps index the new file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
            // The success dialog shows the saved file's path.
            runOnUiThread(() -> showSaveSuccess(imageFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            runOnUiThread(errorAction);
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(errorAction);
        }
    }

    private void showSaveError() {
        Toast.makeText(EthnicityActivity.this, getString(R.string.error_occur), Toast.LENGTH_SHORT).show();
    }

    private void showSaveSuccess(File imageFile) {
        new SweetAlertDialog(EthnicityActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                .setContentText(getResources().getString(R.string.see_your_future_at) + " " + imageFile.getPath()).show();
    }

    @OnClick(R.id.tvShare)
    void onShareClick() {
        // Here the capture runs on the UI thread; only the file write moves to a worker.
        final Bitmap bitmap = ImageUtils.captureView(mClMain);
        if (bitmap == null) {
            Toast.makeText(EthnicityActivity.this, "Error", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        new Thread(() -> saveForShare(bitmap)).start();
    }

    private void saveForShare(Bitmap bitmap) {
        // Unlike saveImage, this writes a temp file through FileUtils.createTempFile and sends no
        // media-scan broadcast.
        final File imageFile = FileUtils.createTempFile(this);
        Runnable errorAction = this::showShareError;
        try {
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            // ShareActivity gets the file through the "image_path" extra as an absolute path.
            runOnUiThread(() -> openShareScreen(imageFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            runOnUiThread(errorAction);
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(errorAction);
        }
    }

    private void showShareError() {
        Toast.makeText(EthnicityActivity.this, getString(R.string.error_occur), Toast.LENGTH_SHORT).show();
    }

    private void openShareScreen(File imageFile) {
        Intent intent = new Intent(EthnicityActivity.this, ShareActivity.class);
        intent.putExtra("image_path", imageFile.getAbsolutePath());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the camera screen closes this one too; the code then falls through, but the
        // later branch needs RESULT_OK, so nothing else runs.
        if (resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                // A gallery pick is marked by the "from_gallery" extra and carries its URI as a
                // string under "uri".
                if (data != null && data.hasExtra("from_gallery")) {
                    final String uri = data.getStringExtra("uri");
                    Glide.with(this).load(uri).into(mCircleAvatar);
                    mScanView.setVisibility(View.VISIBLE);
                    mPathView.setVisibility(View.INVISIBLE);
                    detectFromUri(uri);
                } else {
                    // The camera bitmap is read from ImageCache and recycled right after scaling,
                    // so only scaledCapture may be drawn or detected afterwards.
                    final Bitmap capturedFace = ImageCache.getInstance().getCapturedImage();
                    final Bitmap scaledCapture = BitmapUtils.scaleBitmap(capturedFace, 512);
                    capturedFace.recycle();
                    mCircleAvatar.setImageBitmap(scaledCapture);
                    mScanView.setVisibility(View.VISIBLE);
                    mPathView.setVisibility(View.INVISIBLE);
                    // Detection runs on a worker thread, which is why detectionListener posts its
                    // UI work.
                    new Thread(() -> detectFace(scaledCapture)).start();
                }
            }

        }
    }

    private void detectFace(Bitmap scaledCapture) {
        // A new FaceCropper is made for each call, but all of them share the detector built in
        // setupDetection.
        FaceCropper faceCropper = new FaceCropper(faceDetector);
        faceCropper.cropFace(scaledCapture, detectionListener);
    }

    private void detectFromUri(String uri) {
        // A separate thread is needed because loadImageFromUri blocks on Glide.
        new Thread(() -> loadImageFromUri(uri)).start();
    }

    /**
     * Glide's get() blocks until the image is decoded, so this runs only on the thread started in
     * detectFromUri. The image is limited to 512×512, matching the camera path. A load failure
     * ends in the error dialog.
     */
    private void loadImageFromUri(String uri) {
        try {
            Bitmap original = Glide.with(this).asBitmap()
                    .apply(RequestOptions.overrideOf(512, 512)
                            .downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.CENTER_INSIDE))
                    .load(uri).submit().get();
            // Uses the same detector and listener as the camera path, so the gallery image flows
            // through the same callbacks.
            FaceCropper faceCropper = new FaceCropper(faceDetector);
            faceCropper.cropFace(original, detectionListener);
        } catch (ExecutionException e) {
            e.printStackTrace();
            // Called on this worker thread; onError posts its own dialog to the UI thread.
            detectionListener.onError(getString(R.string.error_occur));
        } catch (InterruptedException e) {
            // An interrupt is only logged; no dialog is shown and the scan view stays as it is.
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // NOTE: delegate the permission handling to generated method
        EthnicityPermissions.onPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs each time the activity is destroyed, after the base class has finished its own
        // teardown.
        clearTempFiles();
    }

    private void clearTempFiles() {
        final File dir = getFilesDir();

        // Only entries directly inside the files directory are checked, and any name containing
        // "tmp" matches: both "share_tmp.png" and "tmpfile" are deleted. The result of delete is
        // ignored.
        for (String file : dir.list()) {
            final File f = new File(dir, file);
            if (file.contains("tmp")) {
                f.delete();
            }
        }
    }

}
