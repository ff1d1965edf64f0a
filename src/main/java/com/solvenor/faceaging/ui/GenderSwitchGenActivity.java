/*
 * Runs the gender-switch generation screen. It gets a source photo, downscales or copies it, asks
 * the user for the target gender, then chains three FaceProcessor steps (cropFace,
 * detectTrianglePoints, renderWithPoints) through nested callbacks. The photo comes from a path in
 * the EXTRA_IMAGE_PATH extra, loaded with Glide, or from the captured image in ImageCache when
 * that extra is absent. A successful render stores the source, the result and the landmarks in
 * ImageCache, animates the face path and then opens ResultGenderActivity; each failure callback
 * shows an error dialog whose dismissal finishes the activity.
 */
package com.solvenor.faceaging.ui;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.solvenor.faceaging.processing.FaceCropper;
import com.solvenor.faceaging.processing.FaceProcessor;
import com.solvenor.faceaging.processing.ImageCache;
import com.solvenor.faceaging.wiget.GenderChooserDialog;

import facetechstudio.face.reading.R;

import java.util.ArrayList;
import java.util.List;

public class GenderSwitchGenActivity extends GenerateActivity {
    /**
     * EXTRA_IMAGE_PATH is the incoming Intent extra, which MainActivity sets for a gallery pick;
     * the other three keys name the ImageCache entries written in onResult for the next screen.
     */
    public static final String EXTRA_IMAGE_PATH = "image_path";
    public static final String EXTRA_BITMAP_SRC = "bitmap_src";
    public static final String EXTRA_BITMAP_RES = "bitmap_res";
    public static final String EXTRA_KEY_POINTS = "key_points";
    /**
     * Used both as an area bound (1024 squared, 1,048,576 pixels) and as the length the longer
     * side is scaled to.
     */
    private static final int MAX_DIMENSION = 1024;

    /**
     * Working image: first the downscaled or copied source, later a mutable copy of the cropped
     * face. It is the object handed to the gender chooser, so the crop callback recycles it when
     * it replaces it.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScanView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onInitSuccess() {
        super.onInitSuccess();
        // Image loading starts from this hook, after super's handling, rather than from onCreate.
        loadSourceImage();
    }

    // Images larger than 1024x1024 pixels are downscaled before processing
    private void loadSourceImage() {
        // A path extra selects the Glide branch; without it the image is read from ImageCache,
        // which is how a camera capture reaches this screen from MainActivity.
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_IMAGE_PATH)) {
            String path = intent.getStringExtra(EXTRA_IMAGE_PATH);
            // submit() loads the bitmap without a view target, so the result is handled only in
            // this listener; both callbacks return false so Glide's own handling still runs
            // afterwards.
            Glide.with(this).asBitmap().load(path).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    // A failed load leaves nothing to process, so dismissing the error dialog
                    // finishes the activity.
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(GenderSwitchGenActivity.this, SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.setContentText(getResources().getString(R.string.error_when_load_image));
                    sweetAlertDialog.setOnDismissListener(this::finishOnDismiss);
                    sweetAlertDialog.show();
                    return false;
                }

                private void finishOnDismiss(DialogInterface dialog) {
                    finish();
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // The test is on pixel count, not on either side: 2000x600 has 1,200,000
                    // pixels and becomes 1024x307 (600*1024/2000 = 307.2, truncated), while
                    // 1500x600 has 900,000 pixels and is only copied even though its width exceeds
                    // 1024.
                    if (resource.getWidth() * resource.getHeight() > MAX_DIMENSION * MAX_DIMENSION) {
                        int width = resource.getWidth();
                        int height = resource.getHeight();
                        // The longer side is pinned to 1024 and the shorter keeps the aspect
                        // ratio; a 3000x4000 portrait takes the else branch and becomes 768x1024,
                        // and a square image also takes the else branch and becomes 1024x1024.
                        if (width > height) {
                            bitmap = Bitmap.createScaledBitmap(resource, MAX_DIMENSION, (int) (height * MAX_DIMENSION * 1f / width), true);
                        }else{
                            bitmap = Bitmap.createScaledBitmap(resource, (int) (width * MAX_DIMENSION * 1f / height), MAX_DIMENSION, true);
                        }
                        // View updates go through runOnUiThread so they run on the main thread
                        // whatever thread delivers the Glide callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mImgFace.setImageBitmap(bitmap);
                                postChooseGender(bitmap);
                            }
                        });
                    } else {
                        if (resource.isRecycled()) {
                            Toast.makeText(GenderSwitchGenActivity.this, "Error", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        // The field gets its own mutable copy instead of keeping the resource,
                        // which Glide manages and may reuse.
                        bitmap = resource.copy(resource.getConfig(), true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mImgFace.setImageBitmap(bitmap);
                                postChooseGender(bitmap);
                            }
                        });

                    }
                    return false;
                }
            }).submit();
        } else {
            // This branch applies the same size rule as the Glide branch, but synchronously inside
            // onInitSuccess.
            Bitmap srcBitmap = ImageCache.getInstance().getCapturedImage();
            if (srcBitmap.getWidth() * srcBitmap.getHeight() > MAX_DIMENSION * MAX_DIMENSION) {
                int width = srcBitmap.getWidth();
                int height = srcBitmap.getHeight();
                if (width > height) {
                    bitmap = Bitmap.createScaledBitmap(srcBitmap, MAX_DIMENSION, (int) (height * MAX_DIMENSION * 1f / width), true);
                } else {
                    bitmap = Bitmap.createScaledBitmap(srcBitmap, (int) (width * MAX_DIMENSION * 1f / height), MAX_DIMENSION, true);
                }
                // The bitmap returned by getCapturedImage is recycled once scaled or copied, so
                // any other holder of that object can no longer draw it.
                srcBitmap.recycle();
                mImgFace.setImageBitmap(bitmap);
                postChooseGender(bitmap);
            } else {
                bitmap = srcBitmap.copy(srcBitmap.getConfig(), true);
                srcBitmap.recycle();
                mImgFace.setImageBitmap(bitmap);
                postChooseGender(bitmap);
            }
        }
    }


    /**
     * The chooser is posted to the main thread because this is reached from the Glide callback as
     * well as from onInitSuccess.
     */
    private void postChooseGender(Bitmap bitmap) {
        runOnUiThread(() -> showGenderChooser(bitmap));
    }

    /**
     * Male maps to isFemale false and female to true; cancelling the chooser finishes the activity
     * without any processing.
     */
    private void showGenderChooser(Bitmap bitmap) {
        GenderChooserDialog.create(this)
                .setMaleClickListener(view -> onMaleChosen(bitmap, view))
                .setFemaleClickListener(view -> onFemaleChosen(bitmap, view))
                .setCancelListener(this::onChooserCancelled)
                .show();
    }

    private void onMaleChosen(Bitmap bitmap, View view) {
        generate(bitmap, false);
    }

    private void onFemaleChosen(Bitmap bitmap, View view) {
        generate(bitmap, true);
    }

    private void onChooserCancelled(DialogInterface dialog) {
        finish();
    }

    /**
     * isFemale is passed unchanged through detectFacePoints and renderWithPoints to the
     * now_is_female extra of the result screen. Each failure callback of cropFace hides the
     * progress label and shows a dialog that finishes the activity.
     */
    private void generate(Bitmap bitmap, boolean isFemale) {
        runOnUiThread(() -> showSwitchingMessage());
        FaceProcessor.getInstance(this).cropFace(bitmap, new FaceCropper.FaceCropCallback() {

            @Override
            public void onFailure() {
                runOnUiThread(() -> showAlignFaceDialog());
            }

            // onFailure and onNoFaces use different titles but show the same head-alignment tip
            // text.
            private void showAlignFaceDialog() {
                mTvReportGenerating.setVisibility(View.INVISIBLE);
                SweetAlertDialog alertDialog = new SweetAlertDialog(GenderSwitchGenActivity.this, SweetAlertDialog.ERROR_TYPE);
                alertDialog.setTitle(R.string.need_align_face);
                alertDialog.setContentText(getResources().getString(R.string.aligh_head_tips));
                alertDialog.setOnDismissListener(this::finishAfterAlignDialog);
                alertDialog.show();
            }

            private void finishAfterAlignDialog(DialogInterface dialog) {
                finish();
            }

            @Override
            public void onNoFaces() {
                runOnUiThread(() -> showNoFaceDialog());
            }

            private void showNoFaceDialog() {
                mTvReportGenerating.setVisibility(View.INVISIBLE);
                SweetAlertDialog alertDialog = new SweetAlertDialog(GenderSwitchGenActivity.this, SweetAlertDialog.ERROR_TYPE);
                alertDialog.setTitle(R.string.no_face_detect_title);
                alertDialog.setContentText(getResources().getString(R.string.aligh_head_tips));
                alertDialog.setOnDismissListener(this::finishAfterNoFaceDialog);
                alertDialog.show();
            }

            private void finishAfterNoFaceDialog(DialogInterface dialog) {
                finish();
            }

            @Override
            public void onSuccess(Bitmap outputBitmap) {
                // This recycles the bitmap that was passed in to cropFace, since it is the same
                // object as the field. After this point only outputBitmap and the new copy are
                // usable.
                GenderSwitchGenActivity.this.bitmap.recycle();
                // From here the field holds a copy, while outputBitmap itself is displayed and
                // sent on to point detection.
                GenderSwitchGenActivity.this.bitmap = outputBitmap.copy(outputBitmap.getConfig(), true);
                mImgFace.setImageBitmap(outputBitmap);
                mScanView.setVisibility(View.VISIBLE);
                mScanView.scheduleLayoutUpdate();
                detectFacePoints(outputBitmap, isFemale);
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> showErrorMessage(error));
            }

            private void showErrorMessage(String error) {
                mTvReportGenerating.setVisibility(View.INVISIBLE);
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(GenderSwitchGenActivity.this, SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setContentText(error);
                sweetAlertDialog.setOnDismissListener(this::finishAfterErrorDialog);
                sweetAlertDialog.show();
            }

            private void finishAfterErrorDialog(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Replaces the whole label text, including the " ..." suffix appended in
     * GenerateActivity.onCreate.
     */
    private void showSwitchingMessage() {
        mTvReportGenerating.setText(R.string.gender_switching_message);
    }

    /**
     * The bitmap parameter shadows the field, so every use of bitmap in these callbacks, including
     * the EXTRA_BITMAP_SRC cache entry and the path view's source size, refers to the cropped
     * outputBitmap and not to the field's copy.
     */
    private void detectFacePoints(Bitmap bitmap, boolean isFemale) {
        FaceProcessor.getInstance(this).detectTrianglePoints(bitmap, new FaceProcessor.PointsCallback() {
            @Override
            public void onError(String errorMessage) {
                runOnUiThread(() -> showErrorMessage(errorMessage));
            }

            private void showErrorMessage(String errorMessage) {
                mTvReportGenerating.setVisibility(View.INVISIBLE);
                SweetAlertDialog error = new SweetAlertDialog(GenderSwitchGenActivity.this, SweetAlertDialog.ERROR_TYPE);
                error.setContentText(errorMessage);
                error.setOnDismissListener(this::finishOnDismiss);
                error.show();
            }

            private void finishOnDismiss(DialogInterface dialog) {
                finish();
            }

            @Override
            public void onSuccess(List<FirebaseVisionPoint> points, List<FirebaseVisionPoint> pathPoints) {
                // Rendering uses the same bitmap the points were detected on, so the points are in
                // its coordinates; onStart is left empty.
                FaceProcessor.getInstance(GenderSwitchGenActivity.this).renderWithPoints(bitmap, points, isFemale, new FaceProcessor.ResultCallback() {
                    @Override
                    public void onStart() {
                    }

                    // In this callback onNoFace and onFaceRejected both end in an error dialog and
                    // finish. onResult is the only path to the result screen.
                    @Override
                    public void onNoFace() {
                        runOnUiThread(() -> showNoFaceMessage());
                    }

                    private void showNoFaceMessage() {
                        mTvReportGenerating.setVisibility(View.INVISIBLE);
                        SweetAlertDialog error = new SweetAlertDialog(GenderSwitchGenActivity.this, SweetAlertDialog.ERROR_TYPE);
                        error.setContentText(getResources().getString(R.string.no_face_detect));
                        error.setOnDismissListener(this::finishAfterNoFaceDialog);
                        error.show();
                    }

                    private void finishAfterNoFaceDialog(DialogInterface dialog) {
                        finish();
                    }

                    @Override
                    public void onFaceRejected() {
                        runOnUiThread(() -> showAlignFaceMessage());
                    }

                    private void showAlignFaceMessage() {
                        mTvReportGenerating.setVisibility(View.INVISIBLE);
                        SweetAlertDialog error = new SweetAlertDialog(GenderSwitchGenActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setContentText(getResources().getString(R.string.align_face));
                        error.setOnDismissListener(this::finishAfterAlignDialog);
                        error.show();
                    }

                    private void finishAfterAlignDialog(DialogInterface dialog) {
                        finish();
                    }

                    @Override
                    public void onResult(Bitmap outputBitmap) {
                        // Images and landmarks reach the next screen through ImageCache under
                        // these keys; the Intent carries only the gender flag.
                        ImageCache.getInstance().putBitmap(EXTRA_BITMAP_SRC, bitmap);
                        ImageCache.getInstance().putBitmap(EXTRA_BITMAP_RES, outputBitmap);
                        ImageCache.getInstance().putLandmarks(EXTRA_KEY_POINTS, points);
                        runOnUiThread(() -> showResultProgress());
                        // Path points are truncated to integer Points, e.g. (120.8, 45.3) becomes
                        // (120, 45), before they are animated.
                        List<Point> pathOutputPoints = new ArrayList<>();
                        for (FirebaseVisionPoint point : pathPoints) {
                            pathOutputPoints.add(new Point(point.getX().intValue(), point.getY().intValue()));
                        }
                        runOnUiThread(() -> animateResultPath(pathOutputPoints, isFemale, bitmap));
                    }

                    // Replaces the switching message once rendering has produced a result.
                    private void showResultProgress() {
                        mTvReportGenerating.setText(R.string.result_comming);
                    }

                    private void animateResultPath(List<Point> pathOutputPoints, boolean isFemale, Bitmap bitmap) {
                        // Only the end of the animation moves on: it opens ResultGenderActivity
                        // and finishes this screen, so the generation screen does not stay in the
                        // back stack.
                        mPathView.animatePath(pathOutputPoints, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                Intent intent = new Intent(GenderSwitchGenActivity.this, ResultGenderActivity.class);
                                intent.putExtra("now_is_female", isFemale);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        // The path view gets the size of the bitmap the path points were detected
                        // on; this call comes after animatePath has been started.
                        mPathView.setSourceSize(bitmap.getWidth(), bitmap.getHeight());
                    }

                    @Override
                    public void onError(String errorMessage) {
                        runOnUiThread(() -> showErrorMessage(errorMessage));
                    }

                    private void showErrorMessage(String errorMessage) {
                        mTvReportGenerating.setVisibility(View.INVISIBLE);
                        SweetAlertDialog error = new SweetAlertDialog(GenderSwitchGenActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setContentText(errorMessage);
                        error.setOnDismissListener(this::finishAfterErrorDialog);
                        error.show();
                    }

                    private void finishAfterErrorDialog(DialogInterface dialog) {
                        finish();
                    }
                });
            }
        });
    }
}
