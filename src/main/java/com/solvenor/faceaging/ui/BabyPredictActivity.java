/*
 * Drives a two-photo flow that turns a father's and a mother's face into predicted son and
 * daughter images. Once the base activity calls onInitSuccess, permissions are requested; a grant
 * opens the camera screen for the dad, that result opens it for the mom, and the mom's result
 * starts a chain of FaceProcessor callbacks: crop dad, crop mom, detect dad points, detect mom
 * points, morph. Each step starts the next only from its success callback, and the fields dadFace,
 * momFace and the two landmark lists carry the state between steps. A failed step shows the error
 * dialog and stops the chain, and a cancelled capture closes the screen.
 */
package com.solvenor.faceaging.ui;

import permissions.dispatcher.OnPermissionDenied;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.solvenor.faceaging.processing.BitmapUtils;
import com.solvenor.faceaging.processing.FaceAgingProcessor;
import com.solvenor.faceaging.processing.FaceCropper;
import com.solvenor.faceaging.processing.FaceProcessor;
import com.solvenor.faceaging.processing.ImageCache;
import com.solvenor.faceaging.base.BaseOpenCVActivity;
import com.solvenor.faceaging.camera.CameraActivity;
import com.solvenor.faceaging.wiget.PathView;
import com.solvenor.faceaging.wiget.ScanView;

import facetechstudio.face.reading.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class BabyPredictActivity extends BaseOpenCVActivity {
    /**
     * Public keys under which gotoResult stores the cropped faces and landmark lists in
     * ImageCache, so another screen can read them back by the same names.
     */
    public static final String FACE_DAD_KEY = "face_dad";
    public static final String FACE_MOM_KEY = "face_mom";
    public static final String DAD_LANDMARKS_KEY = "dad_landmarks";
    public static final String MOM_LANDMARKS_KEY = "mom_landmarks";
    /**
     * One error dialog, made in onCreate and reused by showMessage for every message; its confirm
     * button retries the permission request, and cancelling it closes the activity.
     */
    private SweetAlertDialog alertDialog;

    /**
     * Request codes for the dad and mom image captures.
     */
    private static final int REQUEST_DAD_IMAGE = 0;
    private static final int REQUEST_MOM_IMAGE = 1;

    /**
     * Each face is replaced at every step: first the scaled input, then the bitmap returned by
     * cropFace. Later steps read whichever is current.
     */
    private Bitmap dadFace, momFace;
    /**
     * Set by the onSuccess callbacks of showDadLandmarks and showMomLandmarks and read by
     * gotoResult; both stay null until those callbacks succeed.
     */
    private List<FirebaseVisionPoint> dadLandmarks,momLandmarks;

    /**
     * Filled by ButterKnife.bind in onCreate; binding throws if any of these ids is missing from
     * activity_baby_predict.
     */
    @BindView(R.id.imgDad)
    ImageView imgDad;
    @BindView(R.id.imgMom)
    ImageView imgMom;
    @BindView(R.id.tvMomText)
    TextView tvMom;
    @BindView(R.id.tvDadText)
    TextView tvDad;
    @BindView(R.id.pathViewDad)
    PathView mPathDad;
    @BindView(R.id.pathViewMom)
    PathView mPathMom;
    @BindView(R.id.scanViewDad)
    ScanView mScanDad;
    @BindView(R.id.scanViewMom)
    ScanView mScanMom;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view and bindings are set before super.onCreate, so the fields are already
        // filled if the base class touches the views during its own onCreate.
        setContentView(R.layout.activity_baby_predict);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        alertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        // Being cancelable lets the back key cancel the dialog, which goes to onDialogCancel and
        // closes the screen instead of retrying.
        alertDialog.setCancelable(true);
        alertDialog.setConfirmButton(R.string.dialog_ok, sweetAlertDialog -> dismissDialog(sweetAlertDialog));
        alertDialog.setOnCancelListener(dialogInterface -> onDialogCancel(dialogInterface));
    }

    /**
     * Confirming an error goes back to the permission request, so the user can run the capture
     * flow again.
     */
    private void dismissDialog(SweetAlertDialog sweetAlertDialog) {
        alertDialog.dismiss();
        BabyPredictPermissions.requestPermissions(this);
    }

    private void onDialogCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onInitSuccess() {
        super.onInitSuccess();
        // In the shown code permissions are requested only here and from the dialog's confirm
        // button; the labels start hidden and are shown only by a failed step.
        BabyPredictPermissions.requestPermissions(this);
        tvMom.setVisibility(View.INVISIBLE);
        tvDad.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs once all three permissions are granted; it hides the labels and scan overlays left by
     * any earlier attempt before opening the camera screen for the dad photo.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void openDadCamera() {
        mScanDad.setVisibility(View.INVISIBLE);
        mScanMom.setVisibility(View.INVISIBLE);
        tvMom.setVisibility(View.INVISIBLE);
        tvDad.setVisibility(View.INVISIBLE);
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("title", getString(R.string.dad_image));
        startActivityForResult(intent, REQUEST_DAD_IMAGE);
    }

    /**
     * Denying any of the three permissions closes the screen, since neither photo can be taken.
     */
    @OnPermissionDenied(value = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onCameraPermissionDenied() {
       finish();
    }

    /**
     * Reached only after a dad image has been set, so the permission check has already passed;
     * unlike openDadCamera it does no UI reset.
     */
    private void openMomCamera() {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("title", getString(R.string.mom_image));
        startActivityForResult(intent, REQUEST_MOM_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture for either parent closes the whole screen, so the chain never runs
        // with a missing face.
        if (resultCode == Activity.RESULT_CANCELED) {
            finish();
            return;
        }
        switch (requestCode) {
            case REQUEST_DAD_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera screen marks a gallery pick with the from_gallery extra and
                    // passes the path as the uri string; without that extra the photo is read from
                    // ImageCache.
                    if (data != null && data.hasExtra("from_gallery")) {
                        String imagePath = data.getStringExtra("uri");
                        // Glide's submit loads the bitmap off the main thread, so the view update
                        // is posted with runOnUiThread; returning false leaves Glide's normal
                        // handling in place.
                        Glide.with(this).asBitmap().load(imagePath).listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                BabyPredictActivity.this.runOnUiThread(() -> showMessageResId(R.string.error_occur));
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                // The scaled copy replaces dadFace, and the mom camera opens at
                                // once while the image view update is still queued for the UI
                                // thread.
                                dadFace = BitmapUtils.scaleBitmap(resource, 1024);
                                BabyPredictActivity.this.runOnUiThread(() -> setDadImage());
                                openMomCamera();
                                return false;
                            }

                            private void setDadImage() {
                                imgDad.setImageBitmap(dadFace);
                            }
                        }).submit();
                    } else {
                        // The previous dadFace is recycled before the new scaled bitmap replaces
                        // it, so repeating the capture frees the older bitmap's pixels.
                        Bitmap dadImage = ImageCache.getInstance().getCapturedImage();
                        if (dadFace != null && !dadFace.isRecycled()) {
                            dadFace.recycle();
                        }
                        dadFace = BitmapUtils.scaleBitmap(dadImage, 1024);
                        imgDad.setImageBitmap(dadFace);
                        openMomCamera();
                    }
                }
                break;
            case REQUEST_MOM_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.hasExtra("from_gallery")) {
                        String imagePath = data.getStringExtra("uri");
                        Glide.with(this).asBitmap().load(imagePath).listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                BabyPredictActivity.this.runOnUiThread(() -> showMessageResId(R.string.error_occur));
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                momFace = BitmapUtils.scaleBitmap(resource, 1024);
                                BabyPredictActivity.this.runOnUiThread(() -> setMomImage());
                                return false;
                            }

                            private void setMomImage() {
                                // The mom image ends the capture phase, so the crop chain starts
                                // here on the UI thread; momFace was already set before this task
                                // was posted.
                                detectDadLandmarks();
                                imgMom.setImageBitmap(momFace);
                            }
                        }).submit();
                    } else {
                        Bitmap momImage = ImageCache.getInstance().getCapturedImage();
                        if (momFace != null && !momFace.isRecycled()) {
                            momFace.recycle();
                        }
                        momFace = BitmapUtils.scaleBitmap(momImage, 1024);
                        imgMom.setImageBitmap(momFace);
                       // Same start of the chain as the gallery branch, after momFace has been
                       // replaced.
                       detectDadLandmarks();
                    }
                }
                break;
            // Any other request code is ignored.
            default:

        }
    }

    // Processing chain: dad face, mom face, dad landmarks, mom landmarks, then the morph.
    private void detectDadLandmarks() {
        // The scan overlays stay visible over both pictures while cropping and point detection
        // run; in this class only openDadCamera hides them again.
        mScanDad.setVisibility(View.VISIBLE);
        mScanMom.setVisibility(View.VISIBLE);
        mScanDad.scheduleLayoutUpdate();
        mScanMom.scheduleLayoutUpdate();
        // On success, dadFace becomes the bitmap returned by cropFace. onFailure shows the
        // alignment hint and onNoFaces shows the no-face text under the dad picture. Every
        // non-success callback ends the chain here.
        FaceProcessor.getInstance(this).cropFace(dadFace, new FaceCropper.FaceCropCallback() {
            @Override
            public void onSuccess(Bitmap outputBitmap) {
                dadFace = outputBitmap;
                imgDad.setImageBitmap(outputBitmap);
                // The mom face is cropped only after the dad crop succeeds, so a failure on the
                // dad side never touches momFace.
                detectMomLandmarks();
            }

            @Override
            public void onError(String message) {
                showMessage(message);
            }

            @Override
            public void onFailure() {
                showMessageResId(R.string.aligh_head_tips);
                tvDad.setVisibility(View.VISIBLE);
                tvDad.setText(R.string.need_align_face);
            }

            @Override
            public void onNoFaces() {
                showMessageResId(R.string.no_face_detect);
                tvDad.setVisibility(View.VISIBLE);
                tvDad.setText(R.string.no_face_detect);

            }
        });
    }


    /**
     * Resolves the string resource and hands it to showMessage, so it follows the same one-dialog
     * rule.
     */
    private void showMessageResId(int resId) {
        showMessage(getResources().getString(resId));
    }

    private void showMessage(String message) {
        try {
            // While a message is showing, later ones are dropped rather than queued, so when two
            // callbacks fail in a row only the first text is seen.
            if (alertDialog.isShowing()) {
                return;
            }
            alertDialog.setContentText(message);
            alertDialog.show();
        } catch (WindowManager.BadTokenException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Second crop, reached only from the dad crop's onSuccess; failures set the label under the
     * mom picture, and success moves on to point detection for the dad.
     */
    private void detectMomLandmarks() {
        FaceProcessor.getInstance(this).cropFace(momFace, new FaceCropper.FaceCropCallback() {
            @Override
            public void onSuccess(Bitmap outputBitmap) {
                momFace = outputBitmap;
                imgMom.setImageBitmap(outputBitmap);
                showDadLandmarks();
            }

            @Override
            public void onError(String message) {
                showMessage(message);
            }

            @Override
            public void onFailure() {
                tvMom.setVisibility(View.VISIBLE);
                tvMom.setText(R.string.need_align_face);
                showMessageResId(R.string.aligh_head_tips);
            }

            @Override
            public void onNoFaces() {
                tvMom.setVisibility(View.VISIBLE);
                tvMom.setText(R.string.no_face_detect);
                showMessageResId(R.string.no_face_detect);
            }

        });
    }

    private void showDadLandmarks() {
        // Runs on the cropped dadFace; dadLandmarks feed the morph, while triangles are only drawn
        // as an animated path.
        FaceProcessor.getInstance(this).detectTrianglePoints(dadFace, new FaceProcessor.PointsCallback() {
            @Override
            public void onSuccess(List<FirebaseVisionPoint> dadLandmarks, List<FirebaseVisionPoint> triangles) {
                List<Point> pointList = new ArrayList<>();
                for (FirebaseVisionPoint faceLandmark : triangles) {
                    // Float coordinates are cut to ints by intValue, so a point at 12.8, 40.3
                    // becomes 12, 40.
                    pointList.add(new Point(faceLandmark.getX().intValue(), faceLandmark.getY().intValue()));
                }

                BabyPredictActivity.this.dadLandmarks = dadLandmarks;
                // The listener does nothing, so the chain goes on without waiting for the
                // animation to end.
                mPathDad.animatePath(pointList, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // The view gets the size of the bitmap the points were detected on.
                mPathDad.setSourceSize(dadFace.getWidth(), dadFace.getHeight());
                showMomLandmarks();
            }

            @Override
            public void onError(String message) {
                showMessage(message);
                // A failed point detection shows the message both in the dialog and as the label
                // under the dad picture, and the chain stops here.
                tvDad.setVisibility(View.VISIBLE);
                tvDad.setText(message);
            }
        });
    }
    private void showMomLandmarks(){
        // Same steps as showDadLandmarks for the mom face; its success is the only way into
        // gotoResult, so both landmark lists are set by then.
        FaceProcessor.getInstance(this).detectTrianglePoints(momFace, new FaceProcessor.PointsCallback() {
            @Override
            public void onSuccess(List<FirebaseVisionPoint> momLandmarks, List<FirebaseVisionPoint> triangles) {
                List<Point> pointList = new ArrayList<>();
                for (FirebaseVisionPoint faceLandmark : triangles) {
                    pointList.add(new Point(faceLandmark.getX().intValue(), faceLandmark.getY().intValue()));
                }

                BabyPredictActivity.this.momLandmarks = momLandmarks;
                mPathMom.animatePath(pointList, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                mPathMom.setSourceSize(momFace.getWidth(), momFace.getHeight());
                gotoResult();
            }

            @Override
            public void onError(String message) {
                showMessage(message);
                tvMom.setVisibility(View.VISIBLE);
                tvMom.setText(message);
            }
        });
    }

    private void gotoResult(){
        // The morph takes the cropped faces and both landmark lists; onStart does nothing here.
        FaceProcessor.getInstance(BabyPredictActivity.this).morphMasks(dadFace,dadLandmarks,momFace,momLandmarks,new FaceAgingProcessor.FaceAgingCallback(){
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Bitmap sonBitmap, Bitmap daughterBitmap) {
                Intent i = new Intent(BabyPredictActivity.this, ResultBabyActivity.class);

                ByteArrayOutputStream sonByteArrayOutputStream = new ByteArrayOutputStream();
                // Each child bitmap is JPEG-compressed at quality 50 and passed as a byte array
                // extra, img_son and img_daughter, for the result screen.
                sonBitmap.compress(Bitmap.CompressFormat.JPEG, 50, sonByteArrayOutputStream);
                byte[] sonByteArray = sonByteArrayOutputStream.toByteArray();
                i.putExtra("img_son", sonByteArray);

                ByteArrayOutputStream daughterByteArrayOutputStream = new ByteArrayOutputStream();
                daughterBitmap.compress(Bitmap.CompressFormat.JPEG, 50, daughterByteArrayOutputStream);
                byte[] daughterByteArray = daughterByteArrayOutputStream.toByteArray();

                i.putExtra("img_daughter", daughterByteArray);
                // The faces and landmarks go through the ImageCache singleton rather than the
                // Intent, under the public keys declared at the top.
                ImageCache.getInstance().putLandmarks(DAD_LANDMARKS_KEY, dadLandmarks);
                ImageCache.getInstance().putLandmarks(MOM_LANDMARKS_KEY, momLandmarks);
                ImageCache.getInstance().putBitmap(FACE_DAD_KEY, dadFace);
                ImageCache.getInstance().putBitmap(FACE_MOM_KEY, momFace);

                BabyPredictActivity.this.startActivity(i);
                // Finishing removes this screen from the back stack, so leaving the result screen
                // does not return to the finished capture flow.
                finish();
            }

            @Override
            public void onError(String message) {
                runOnUiThread(() -> showMessage(message)); // from the morph's worker thread
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results to the PermissionsDispatcher helper, which calls openDadCamera
        // or onCameraPermissionDenied depending on them.
        BabyPredictPermissions.onPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onInitError(String message) {
        super.onInitError(message);
        // An init failure is shown only as a toast; permissions are never requested from this
        // path, so the capture flow does not start.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
