/*
 * Lets the user pick two faces, shows them as avatars with animated landmark dots, sends both
 * images for comparison and animates the returned confidence as a percentage. onCreate requests
 * the camera and storage permissions that pickFirstFace needs and builds comparisonCallback.
 * onActivityResult records each pick, either as a gallery uri or as a scaled camera bitmap. The
 * second pick calls startComparison, whose load paths end in compareBitmaps; there two face crops
 * are awaited before FacePlusPlusClient.compareFaces is called with the stored paths and bitmaps.
 * Save and share render the main layout onto a gradient image and write it to a file on a
 * background thread.
 */
package com.solvenor.faceaging.ui;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tormezo.InterstitialManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.google.gson.Gson;
import com.solvenor.faceaging.base.BaseCalligraphyActivity;
import com.solvenor.faceaging.camera.CameraActivity;
import com.solvenor.faceaging.models.FaceComparison;
import com.solvenor.faceaging.processing.BitmapUtils;
import com.solvenor.faceaging.processing.FaceCropper;
import com.solvenor.faceaging.processing.FaceProcessor;
import com.solvenor.faceaging.processing.FacePlusPlusClient;
import com.solvenor.faceaging.processing.FileUtils;
import com.solvenor.faceaging.processing.ImageCache;
import com.solvenor.faceaging.processing.ImageUtils;
import com.solvenor.faceaging.wiget.AvatarView;
import com.solvenor.faceaging.wiget.CircularProgressBar;
import com.solvenor.faceaging.wiget.PathView;
import com.solvenor.faceaging.wiget.ScanView;

import facetechstudio.face.reading.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * Compares two faces.
 */
@RuntimePermissions
public class ComparisonActivity extends BaseCalligraphyActivity {

    @BindView(R.id.clMain)
    ConstraintLayout mClMain;

    @BindView(R.id.circularProgressBar)
    CircularProgressBar circularProgressBar;

    @BindView(R.id.tvPercent)
    TextView mTvPercent;

    @BindView(R.id.scanView1)
    ScanView mScanView1;
    @BindView(R.id.scanView2)
    ScanView mScanView2;

    @BindView(R.id.avatar1)
    AvatarView mAvatar1;
    @BindView(R.id.avatar2)
    AvatarView mAvatar2;

    @BindView(R.id.pathView1)
    PathView mPathView1;
    @BindView(R.id.pathView2)
    PathView mPathView2;

    /**
     * Scaled camera captures; each stays null when its face came from the gallery, in which case
     * the matching path field is set instead.
     */
    private Bitmap firstBitmap;
    private Bitmap secondBitmap;

    /**
     * Stays empty until a gallery pick sets it; startComparison treats an empty path as "no uri"
     * and falls back to the bitmap.
     */
    private String firstImagePath = "";
    private String secondImagePath = "";

    /**
     * Built once in setupComparison and passed to every comparison; the load-failure paths also
     * call its onError directly.
     */
    private FacePlusPlusClient.FaceCallback comparisonCallback;
    /**
     * Start value of the percent animation; each animation frame updates it, so a later animation
     * begins from the last value shown.
     */
    private int currentPercent = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comparison);
        ButterKnife.bind(this);
        // Both load outcomes are ignored here; cropFace and detectTrianglePoints later use the
        // same singleton obtained through getInstance.
        FaceProcessor.getInstance(this).init(new FaceProcessor.StatusCallback() {
            @Override
            public void onLoaded() {

            }

            @Override
            public void onLoadError(String errorMessage) {

            }
        });
        // Must run before any pick result arrives, because onActivityResult passes
        // comparisonCallback into startComparison.
        setupComparison();
        ComparisonPermissions.requestPermissions(this);
    }

    private void setupComparison() {
        circularProgressBar.setProgress(currentPercent); // Default is 0

        // With the default of 0 this shows "0%".
        mTvPercent.setText(String.valueOf(currentPercent));
        mTvPercent.append("%");

        comparisonCallback = new FacePlusPlusClient.FaceCallback() {
            @Override
            public void onSuccess(String result) {
                // The service reply is parsed from JSON into FaceComparison; the faces lists tell
                // whether a face was found in each image.
                FaceComparison faceComparison = new Gson().fromJson(result, FaceComparison.class);

                List<?> faces1 = faceComparison.getFaces1();
                List<?> faces2 = faceComparison.getFaces2();

                // A result is shown only when each image has at least one face. The duration is
                // percent times 50 ms: a confidence of 80.7 truncates to 80 and gives 4000 ms.
                if (faces1.size() > 0 && faces2.size() > 0) {
                    int percent = faceComparison.getConfidence().intValue();
                    int proportionalTime = (percent * 50);
                    // The callback may arrive off the UI thread, so the view updates are posted to
                    // it.
                    runOnUiThread(() -> showResult(proportionalTime, percent));
                } else {
                    runOnUiThread(() -> showFaceError(faces1, faces2));
                }
            }

            private void showResult(int proportionalTime, int percent) {
                setScanning(false);

                // The ring and the text animation share the same duration, so both reach the final
                // value together.
                circularProgressBar.setAnimationDuration(proportionalTime); // animation length in milliseconds
                circularProgressBar.setProgress(percent);

                animatePercent(percent, proportionalTime);
            }

            private void showFaceError(List<?> faces1, List<?> faces2) {
                setScanning(false);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ComparisonActivity.this)
                        .setCancelable(false)
                        .setNegativeButton(android.R.string.ok, (dialog, which) -> onFaceErrorDismissed(dialog, which));

                // This branch runs only when at least one list is empty. If both are empty, the
                // first-face message is chosen.
                if (faces1.size() == 0)
                    builder.setMessage(getString(R.string.first_no_face));
                else if (faces2.size() == 0)
                    builder.setMessage(getString(R.string.second_no_face));

                // Skips the dialog once the activity is destroyed, since it could no longer be
                // shown on it.
                if (!isDestroyed())
                    builder.create().show();
            }

            // There is no retry; dismissing the error closes the comparison screen.
            private void onFaceErrorDismissed(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onError() {
                // onError can be called from background threads (decodeAndCompare, Glide
                // listeners), so the dialog is posted to the UI thread.
                runOnUiThread(() -> showErrorDialog());
            }

            private void showErrorDialog() {
                setScanning(false);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ComparisonActivity.this)
                        .setCancelable(false)
                        .setMessage(getString(R.string.error_occur))
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> onErrorDismissed(dialog, which));

                if (!isDestroyed())
                    builder.create().show();
            }

            private void onErrorDismissed(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        };


    }

    /**
     * Request code 1002 marks the first pick in onActivityResult; the heading for the camera
     * screen goes in the "title" extra.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void pickFirstFace() {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("title", getString(R.string.first_face));
        startActivityForResult(intent, 1002);
    }

    /**
     * Only the 1002 result branch calls this, after the first pick has come back, so it carries no
     * permission annotation of its own.
     */
    private void pickSecondFace() {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("title", getString(R.string.second_face));
        startActivityForResult(intent, 1003);
    }


    /**
     * Glide's submit().get() blocks until the image is decoded, so the load runs on a new thread
     * instead of the UI thread.
     */
    private void loadAvatarAsync(final AvatarView avatarView, final String uri) {
        new Thread(() -> ComparisonActivity.this.loadAvatar(uri, avatarView)).start();
    }

    private void loadAvatar(String uri, final AvatarView avatarView) {
        try {
            // The request fits the image within 256 by 256 keeping its aspect ratio. On failure
            // the trace is logged and the avatar stays as it was.
            final Bitmap inBitmap = Glide.with(this)
                    .asBitmap()
                    .apply(RequestOptions.overrideOf(256, 256).downsample(DownsampleStrategy.CENTER_INSIDE))
                    .load(uri)
                    .submit()
                    .get();
            runOnUiThread(() -> setAvatarBitmap(avatarView, inBitmap));
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static void setAvatarBitmap(AvatarView avatarView, Bitmap bitmap) {
        avatarView.setImageBitmap(bitmap);
    }

    @OnClick(R.id.imgHome)
    void onHomeClick() {
        // Navigation waits until the interstitial reports it has closed.
        InterstitialManager.getInstance().show(this, new InterstitialManager.AdClosedListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(ComparisonActivity.this, MainActivity.class);
                // CLEAR_TOP removes the activities above an existing MainActivity, so Home returns
                // to it instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @OnClick(R.id.tvSave)
    void onSaveClick() {
        // The ring text turns white before the capture so the percentage shows against the
        // gradient.
        circularProgressBar.setTextColor(Color.WHITE);
        // The layout is captured on the UI thread; only compressing and writing the file run on
        // the background thread.
        final Bitmap bitmap = ImageUtils.createGradientView(mClMain, Color.parseColor("#FFB264"), Color.parseColor("#FF3D53"));
        new Thread(() -> saveImage(bitmap)).start();
    }

    private void saveImage(Bitmap bitmap) {
        File imageFile = FileUtils.createImageFile();
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
            // Toasts and dialogs need the UI thread, so results from the save thread are posted
            // back.
            runOnUiThread(() -> showSaveSuccess(imageFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            runOnUiThread(this::showSaveError);
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(this::showSaveError);
        }

    }

    private void showSaveError() {
        Toast.makeText(this, getString(R.string.error_occur), Toast.LENGTH_SHORT).show();
    }

    private void showSaveSuccess(File imageFile) {
        new cn.pedant.SweetAlert.SweetAlertDialog(this, cn.pedant.SweetAlert.SweetAlertDialog.SUCCESS_TYPE)
                .setContentText(getResources().getString(R.string.see_your_future_at) + " " + imageFile.getName()).show();
    }

    @OnClick(R.id.tvShare)
    void onShareClick() {
        circularProgressBar.setTextColor(Color.WHITE);
        // Unlike save, the whole job runs on the new thread, including rendering the layout to a
        // bitmap.
        new Thread(this::saveAndShareImage).start();
    }

    private void saveAndShareImage() {
        Bitmap bitmap = ImageUtils.createGradientView(mClMain, Color.parseColor("#FFB264"), Color.parseColor("#FF3D53"));

        // A temp file is used; ShareActivity receives its absolute path in the "image_path" extra.
        File imageFile = FileUtils.createTempFile(this);
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            runOnUiThread(() -> startShareActivity(imageFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            runOnUiThread(ComparisonActivity.this::showShareError);
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(ComparisonActivity.this::showShareError);

        }
    }

    private void showShareError() {
        Toast.makeText(ComparisonActivity.this, getString(R.string.error_occur), Toast.LENGTH_SHORT).show();
    }

    private void startShareActivity(File imageFile) {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("image_path", imageFile.getAbsolutePath());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel from either picker closes the activity, so a comparison never starts with only
        // one face.
        if (resultCode == Activity.RESULT_CANCELED) {
            finish();
            return;
        }

        // The cases match the request codes used by pickFirstFace (1002) and pickSecondFace
        // (1003).
        switch (requestCode) {
            // first face picked
            case 1002:
                if (resultCode == Activity.RESULT_OK) {
                    // The "from_gallery" extra means the picker returned a uri string. Otherwise
                    // the captured bitmap is read from the ImageCache singleton.
                    if (data != null && data.hasExtra("from_gallery")) {
                        firstImagePath = data.getStringExtra("uri");
                        loadAvatarAsync(mAvatar1, firstImagePath);
                        pickSecondFace();
                    } else {
                        final Bitmap bitmap = ImageCache.getInstance().getCapturedImage();
                        // Any bitmap from an earlier pick is recycled before being replaced, so
                        // its pixel memory is released.
                        if (firstBitmap != null && !firstBitmap.isRecycled()) {
                            firstBitmap.recycle();
                        }
                        firstBitmap = BitmapUtils.scaleBitmap(bitmap, 512);
                        mAvatar1.setImageBitmap(firstBitmap);
                        pickSecondFace();
                    }
                }
                break;
            // second face picked
            case 1003:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.hasExtra("from_gallery")) {
                        secondImagePath = data.getStringExtra("uri");
                        loadAvatarAsync(mAvatar2, secondImagePath);
                        // Scanning starts before the comparison; every outcome in
                        // comparisonCallback turns it off again through setScanning(false).
                        setScanning(true);
                        startComparison(getApplicationContext(), firstImagePath, firstBitmap, secondImagePath, secondBitmap, comparisonCallback);
                    } else {
                        final Bitmap bitmap = ImageCache.getInstance().getCapturedImage();
                        if (secondBitmap != null && !secondBitmap.isRecycled()) {
                            secondBitmap.recycle();
                        }
                        secondBitmap = BitmapUtils.scaleBitmap(bitmap, 512);
                        mAvatar2.setImageBitmap(secondBitmap);
                        setScanning(true);
                        startComparison(getApplicationContext(), firstImagePath, firstBitmap, secondImagePath, secondBitmap, comparisonCallback);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Compares two faces, each given either as an image uri or as a bitmap; a non-empty uri
     * is preferred over the bitmap. Reports an error to the callback when a face is missing.
     */
    public void startComparison(Context context, String firstImagePath, Bitmap firstBitmap, String secondImagePath, Bitmap secondBitmap, FacePlusPlusClient.FaceCallback callback) {
        // A non-empty path wins over a bitmap for each face. Example: a gallery first face and a
        // camera second face give a non-empty firstImagePath, an empty secondImagePath and a set
        // secondBitmap, so compareWithFirstUri runs.
        if (!TextUtils.isEmpty(firstImagePath) && !TextUtils.isEmpty(secondImagePath)) {
            compareUris(context, firstImagePath, secondImagePath);
        } else if (!TextUtils.isEmpty(firstImagePath) && secondBitmap != null) {
            compareWithFirstUri(context, firstImagePath, secondBitmap);
        } else if (firstBitmap != null && !TextUtils.isEmpty(secondImagePath)) {
            compareWithSecondUri(context, firstBitmap, secondImagePath);
        } else if (firstBitmap != null && secondBitmap != null) {
            compareBitmaps(context, firstBitmap, secondBitmap);
        } else if (callback != null) {
            callback.onError();
        }
    }


    /**
     * Only a successful load continues to compareBitmaps. A failed load reports onError to the
     * comparison callback.
     */
    private void compareWithSecondUri(final Context context, final Bitmap firstBitmap, final String secondImagePath) {
        // The gallery image is loaded within 512 by 512 keeping its aspect ratio, then paired with
        // the camera bitmap for cropping.
        Glide.with(context).asBitmap()
                .apply(RequestOptions.overrideOf(512, 512).downsample(DownsampleStrategy.CENTER_INSIDE))
                .load(secondImagePath)
                .listener(new com.bumptech.glide.request.RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, com.bumptech.glide.request.target.Target<Bitmap> target,
                            com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        compareBitmaps(context, firstBitmap, resource);
                        // Returning false lets Glide also complete the target created by submit();
                        // that returned future is not kept.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                        comparisonCallback.onError();
                        return false;
                    }
                })
                .submit();
    }

    /**
     * Mirror of compareWithSecondUri, with the uri supplying the first face and the camera bitmap
     * the second.
     */
    private void compareWithFirstUri(final Context context, final String firstImagePath, final Bitmap secondBitmap) {
        Glide.with(context).asBitmap().apply(RequestOptions.overrideOf(512, 512).downsample(DownsampleStrategy.CENTER_INSIDE))
                .load(firstImagePath)
                .listener(new com.bumptech.glide.request.RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, com.bumptech.glide.request.target.Target<Bitmap> target,
                            com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        compareBitmaps(context, resource, secondBitmap);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                        comparisonCallback.onError();
                        return false;
                    }
                })
                .submit();


    }

    private void compareBitmaps(Context context, Bitmap firstBitmap, Bitmap secondBitmap) {
        // Each crop counts the latch down exactly once, whatever its outcome, so the waiting
        // thread is released after both crops or after the timeout.
        final CountDownLatch latch = new CountDownLatch(2);

        FaceProcessor.getInstance(this).cropFace(firstBitmap, new FaceCropper.FaceCropCallback() {
            @Override
            public void onSuccess(Bitmap croppedBitmap) {
                // The count-down happens inside the UI-thread task, so it follows the avatar
                // update and the landmark request.
                runOnUiThread(() -> showFirstFace(croppedBitmap, latch));
            }

            private void showFirstFace(Bitmap croppedBitmap, CountDownLatch latch) {
                mAvatar1.setImageBitmap(croppedBitmap);
                drawLandmarks(croppedBitmap, mPathView1);
                latch.countDown();
            }

            @Override
            public void onFailure() {
                latch.countDown();
            }

            @Override
            public void onNoFaces() {
                latch.countDown();
            }

            @Override
            public void onError(String errorMessage) {
                latch.countDown();
            }
        });

        FaceProcessor.getInstance(this).cropFace(secondBitmap, new FaceCropper.FaceCropCallback() {
            @Override
            public void onSuccess(Bitmap croppedBitmap) {
                runOnUiThread(() -> showSecondFace(croppedBitmap, latch));
            }

            private void showSecondFace(Bitmap croppedBitmap, CountDownLatch latch) {
                mAvatar2.setImageBitmap(croppedBitmap);
                drawLandmarks(croppedBitmap, mPathView2);
                latch.countDown();
            }

            @Override
            public void onFailure() {
                latch.countDown();
            }

            @Override
            public void onNoFaces() {
                latch.countDown();
            }

            @Override
            public void onError(String errorMessage) {
                latch.countDown();
            }
        });

        // wait for both faces to be shown, then send the stored images for comparison
        new Thread(() -> {
            try {
                // The return value is ignored, so after 5000 ms the comparison goes ahead even if
                // a crop has not finished; an interruption also proceeds.
                latch.await(5000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Reads the activity's fields, not this method's parameters, so the bitmaps passed in
            // are used only for the on-screen crops.
            FacePlusPlusClient.compareFaces(getApplicationContext(), this.firstImagePath, this.firstBitmap, this.secondImagePath, this.secondBitmap, this.comparisonCallback);
        }).start();

    }

    /**
     * Dot points from detectTrianglePoints are animated on the given path view, together with the
     * bitmap's size; on error no dots are drawn.
     */
    private void drawLandmarks(Bitmap bitmap, PathView pathView) {
        FaceProcessor.getInstance(this).detectTrianglePoints(bitmap, new FaceProcessor.PointsCallback() {
            @Override
            public void onSuccess(List<FirebaseVisionPoint> landmarks, List<FirebaseVisionPoint> dotPoints) {
                pathView.animatePath(FaceProcessor.toAndroidPoints(dotPoints), null);
                pathView.setSourceSize(bitmap.getWidth(), bitmap.getHeight());
            }

            @Override
            public void onError(String errorMessage) {
            }
        });
    }

    private void compareUris(final Context context, final String firstImagePath, final String secondImagePath) {
        // decodeAndCompare blocks on two Glide futures, so it runs on a new thread.
        new Thread(() -> decodeAndCompare(context, firstImagePath, secondImagePath)).start();
    }

    private void decodeAndCompare(Context context, String firstImagePath, String secondImagePath) {
        Bitmap firstBitmap = null, secondBitmap = null;
        try {
            firstBitmap = Glide.with(context).asBitmap().apply(RequestOptions.overrideOf(512, 512).downsample(DownsampleStrategy.CENTER_INSIDE)).load(firstImagePath).submit().get();
            secondBitmap = Glide.with(context).asBitmap().apply(RequestOptions.overrideOf(512, 512).downsample(DownsampleStrategy.CENTER_INSIDE)).load(secondImagePath).submit().get();
            // If either load throws, the comparison does not run and the callback gets onError.
            compareBitmaps(context, firstBitmap, secondBitmap);
        } catch (ExecutionException e) {
            e.printStackTrace();
            comparisonCallback.onError();
        } catch (InterruptedException e) {
            // On interruption only the trace is logged; the callback is not called.
            e.printStackTrace();
        }
    }

    /**
     * GONE hides both scan views and takes them out of layout; scheduleLayoutUpdate is called on
     * both after the change.
     */
    private void setScanning(boolean scanning) {
        mScanView1.setVisibility(scanning ? View.VISIBLE : View.GONE);
        mScanView2.setVisibility(scanning ? View.VISIBLE : View.GONE);
        mScanView1.scheduleLayoutUpdate();
        mScanView2.scheduleLayoutUpdate();
    }

    private void animatePercent(int percent, int proportionalTime) {
        // Counts from the last shown value to the new one. Example: 0 to 80 over 4000 ms, slowing
        // toward the end.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(currentPercent, percent);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(proportionalTime);
        valueAnimator.addUpdateListener(this::onPercentUpdate);
        valueAnimator.start();

    }

    private void onPercentUpdate(ValueAnimator animation) {
        // The cast holds because ofInt animates Integer values.
        currentPercent = (int) animation.getAnimatedValue();
        mTvPercent.setText(String.valueOf(currentPercent));
        mTvPercent.append("%");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the request code and grant results for the permission request made in onCreate.
        ComparisonPermissions.onPermissionsResult(this, requestCode, grantResults);
    }
}
