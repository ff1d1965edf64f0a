/*
 * Lets the user bring in a face photo, either from the gallery or from a separate camera screen.
 * The image is loaded as a bitmap with Glide, or taken as the camera's bitmap from ImageCache, and
 * large images are shrunk. FaceProcessor then checks whether the face is frontal. Only an accepted
 * face is written to ImageCache with setCapture and leads to DetectFragment being placed in
 * frameLayout; rejection, no face or an error dismiss the progress dialog and show an error dialog
 * instead. One shared SweetAlertDialog serves as the loading and export progress dialog, shown and
 * hidden through setExporting on the UI thread, and a fragment that arrives while the activity is
 * paused is replayed from onPostResume.
 */
package com.solvenor.faceaging.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tormezo.InterstitialManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solvenor.faceaging.base.BaseFragment;
import com.solvenor.faceaging.base.BaseOpenCVActivity;
import com.solvenor.faceaging.camera.CameraActivity;
import com.solvenor.faceaging.fragment.DetectFragment;
import com.solvenor.faceaging.processing.FaceProcessor;
import com.solvenor.faceaging.processing.ImageCache;

import facetechstudio.face.reading.R;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * Methods gated by permissions are reached through the generated AgingShutterPermissions
 * helper, not called directly.
 */
@RuntimePermissions
public class AgingShutterActivity extends BaseOpenCVActivity implements DetectFragment.DetectHost {
    private static final String TAG = AgingShutterActivity.class.getCanonicalName();
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they only
     * need to differ from each other.
     */
    public static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_CAMERA = 2;
    /**
     * Caps the pixel count at 1024 × 1024 = 1,048,576; an image above that is scaled so its longer
     * side becomes exactly 1024.
     */
    public static final int MAX_IMAGE_DIMENSION = 1024;

    /**
     * for show fragment on view
     */
    private boolean resumed = true;
    /**
     * Together with resumed and pendingFragment, records a fragment that showFragment could not
     * commit while paused; onPostResume shows it once the activity is resumed.
     */
    private boolean hasPendingFragment = false;
    private BaseFragment pendingFragment;

    /**
     * Single progress dialog reused for image loading and for export. setLoadingMessage and
     * showExportDialog rewrite its title, content and cancel button, so whichever ran last decides
     * what it displays.
     */
    private SweetAlertDialog alertDialog;
    /**
     * Created once and shown again for every accepted image, which is why showFragment calls
     * onReady on it when its view already exists.
     */
    private DetectFragment detectFragment;


    @Override
    protected void onInitSuccess() {
        super.onInitSuccess();
        AgingShutterPermissions.requestCameraAndStorage(this);
    }

    @Override
    protected void onInitError(String err) {
        // Without the face utilities nothing on this screen can work, so the activity closes after
        // a short toast.
        super.onInitError(err);
        Toast.makeText(this, "Init face utils failed!", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aging_shutter);
        // Binding must follow setContentView, because the generated binding looks up btnCamera and
        // btnGallery in the inflated layout and throws if they are absent.
        ButterKnife.bind(this);

        // Creates detectFragment and alertDialog before any click or callback can use them.
        initDialogs();
    }

    private void initDialogs() {
        detectFragment = DetectFragment.newInstance();
        // all dialogs init
        alertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        alertDialog.getProgressHelper().setBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        // Not cancelable, so the back key cannot hide the progress dialog; only
        // setExporting(false) or onDestroy dismisses it.
        alertDialog.setCancelable(false);
    }

    private void showFragment(BaseFragment fragment) {
        // Commits only while resumed, since commit() throws for a transaction made after the state
        // is saved; otherwise the fragment is parked for onPostResume.
        if (resumed) {
            // On a repeat show the reused fragment's view still exists, so onReady lets it act on
            // the new image; on its first show the view is not yet created and this is skipped.
            if (fragment.isViewCreated()) {
                fragment.onReady();
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frameLayout, fragment);
            transaction.commit();
            // Clearing the flag keeps onPostResume from replaying a fragment already shown;
            // pendingFragment keeps its old reference, which is harmless while the flag is false.
            hasPendingFragment = false;
        } else {
            pendingFragment = fragment;
            hasPendingFragment = true;
        }
    }

    @OnClick(R.id.btnCamera)
    public void onCameraClick() {
        // Only asks for permissions; the generated helper calls openCamera once both are granted.
        AgingShutterPermissions.requestCameraAndStorage(this);
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void openCamera() {
        Intent intent = new Intent(this, CameraActivity.class);
        // The camera screen answers under REQUEST_CAMERA, handled in onActivityResult.
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @OnClick(R.id.btnGallery)
    protected void onGalleryClick() {
        AgingShutterPermissions.requestStorage(this);
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // The chooser offers every app that can pick an image; the pick returns under
        // REQUEST_PICK_IMAGE.
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_image)), REQUEST_PICK_IMAGE);     //Start Intent Image
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any resultCode other than RESULT_OK, and any unknown request code, is ignored, leaving
        // the screen unchanged.
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:       //Pick image result
                if (resultCode == RESULT_OK) {
                    loadImageFromUri(data.getData());
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The camera screen answers in one of two ways: a file path in the "uri"
                    // extra, loaded and scaled through Glide, or no extra, in which case
                    // ImageCache's captured bitmap goes straight to detectFace without rescaling.
                    if (data != null && data.hasExtra("uri")) {
                        loadImageFromPath(data.getStringExtra("uri"));
                    } else {
                        detectFace(ImageCache.getInstance().getCapturedImage());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading dialog and hands the bitmap to FaceProcessor; each callback posts its UI
     * work with runOnUiThread, so it works whichever thread FaceProcessor calls back on.
     */
    private void detectFace(Bitmap bitmap) {
        runOnUiThread(() -> showLoadingDialog());
        FaceProcessor.getInstance(this).checkFrontalFace(bitmap, new FaceProcessor.DetectionCallback() {
            @Override
            public void onStart() {
                Log.d(TAG, "onStart: ");
            }

            @Override
            public void onError() {
                // The two posts run in order, so the progress dialog is dismissed before the error
                // dialog appears.
                runOnUiThread(this::hideProgress);
                runOnUiThread(this::showDetectionError);
            }

            private void showDetectionError() {
                SweetAlertDialog pDialog = new SweetAlertDialog(AgingShutterActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setContentText(getResources().getString(R.string.error_occur)).show();
            }

            private void hideProgress() {
                setExporting(false);
            }

            @Override
            public void onNoFace() {
                runOnUiThread(this::hideProgressForNoFace);
                runOnUiThread(this::showNoFaceDialog);
            }

            private void showNoFaceDialog() {
                SweetAlertDialog pDialog = new SweetAlertDialog(AgingShutterActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setContentText(getResources().getString(R.string.no_face_detect)).show();
            }

            private void hideProgressForNoFace() {
                setExporting(false);
            }

            @Override
            public void onFaceRejected() {
                // Unlike the other failure paths, the dismiss and the error dialog happen in a
                // single post.
                runOnUiThread(this::showAlignFaceError);
            }

            private void showAlignFaceError() {
                setExporting(false);
                SweetAlertDialog pDialog = new SweetAlertDialog(AgingShutterActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setContentText(getResources().getString(R.string.align_face)).show();
            }

            @Override
            public void onFaceAccepted() {

                runOnUiThread(this::hideProgressAfterAccept);
                // The bitmap is stored before showDetectionFragment is posted, so ImageCache
                // already holds the accepted image when the fragment is shown.
                ImageCache.getInstance().setCapture(bitmap);
                runOnUiThread(this::showDetectionFragment);
            }

            private void showDetectionFragment() {
                showFragment(detectFragment);
            }

            private void hideProgressAfterAccept() {
                setExporting(false);
            }
        });
    }

    private void showLoadingDialog() {
        // Resets the shared dialog to a plain loading title before showing it, clearing any export
        // content left from earlier.
        setLoadingMessage(getResources().getString(R.string.loading_image));
        setExporting(true);
    }

    private void loadImageFromUri(Uri uri) {
        setLoadingMessage(getResources().getString(R.string.loading_image));
        setExporting(true);
        // submit() uses no view target, so the bitmap reaches this screen only through the
        // listener's onResourceReady.
        Glide.with(this)
                .asBitmap()
                .load(uri)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // The progress dialog is dismissed before the error dialog, and returning
                        // false lets Glide carry on with its usual failure handling.
                        setExporting(false);
                        SweetAlertDialog pDialog = new SweetAlertDialog(AgingShutterActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setContentText(getResources().getString(R.string.load_image_failed)).show();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // Area, not side length, decides scaling: 2000 × 500 = 1,000,000 stays as
                        // is, while 3000 × 2000 = 6,000,000 becomes 1024 × 682 (2000 × 1024 / 3000
                        // = 682.67, truncated). An area above the cap means the longer side
                        // exceeds 1024, so this always shrinks and keeps the aspect ratio.
                        if (resource.getWidth() * resource.getHeight() > (MAX_IMAGE_DIMENSION * MAX_IMAGE_DIMENSION)) {
                            int width = resource.getWidth();
                            int height = resource.getHeight();
                            // A square image takes the else branch and gets 1024 on both sides,
                            // e.g. 1500 × 1500 becomes 1024 × 1024.
                            if (width > height) {
                                resource = Bitmap.createScaledBitmap(resource, MAX_IMAGE_DIMENSION, (int) (height * MAX_IMAGE_DIMENSION * 1f / width), true);

                            } else {
                                resource = Bitmap.createScaledBitmap(resource, (int) (width * MAX_IMAGE_DIMENSION * 1f / height), MAX_IMAGE_DIMENSION, true);
                            }

                            detectFace(resource);
                        } else {
                            detectFace(resource);
                        }

                        // Returning false leaves Glide's own delivery in place; the bitmap has
                        // already been passed on to detectFace.
                        return false;
                    }
                }).submit();
    }

    /**
     * Same flow as loadImageFromUri, for the file path sent back by the camera screen.
     */
    private void loadImageFromPath(String path) {
        setLoadingMessage(getResources().getString(R.string.loading_image));
        setExporting(true);
        Glide.with(this)
                .asBitmap()
                .load(path)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        setExporting(false);
                        SweetAlertDialog pDialog = new SweetAlertDialog(AgingShutterActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setContentText(getResources().getString(R.string.load_image_failed)).show();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // Same area cap and scaling as in loadImageFromUri; the two copies must be
                        // changed together.
                        if (resource.getWidth() * resource.getHeight() > (MAX_IMAGE_DIMENSION * MAX_IMAGE_DIMENSION)) {
                            int width = resource.getWidth();
                            int height = resource.getHeight();
                            if (width > height) {
                                resource = Bitmap.createScaledBitmap(resource, MAX_IMAGE_DIMENSION, (int) (height * MAX_IMAGE_DIMENSION * 1f / width), true);

                            } else {
                                resource = Bitmap.createScaledBitmap(resource, (int) (width * MAX_IMAGE_DIMENSION * 1f / height), MAX_IMAGE_DIMENSION, true);
                            }

                            detectFace(resource);
                        } else {
                            detectFace(resource);
                        }

                        return false;
                    }
                }).submit();
    }

    @Override
    public void setExporting(boolean value) {
        runOnUiThread(() -> toggleProgressDialog(value));
    }

    private void toggleProgressDialog(boolean value) {
        // Skips the dialog once the activity is destroyed, since a runnable posted earlier can
        // still run afterwards.
        if (isDestroyed()) {
            return;
        }
        if (value) {
            alertDialog.show();
        } else {
            alertDialog.dismiss();
        }
    }

    private void updateLoadingMessage(String value) {
        setLoadingMessage(value);
    }

    @Override
    public void showMessage(String value) {
        // Posts a title change to the UI thread; setLoadingMessage also hides the cancel button
        // and content text.
        runOnUiThread(() -> updateLoadingMessage(value));
    }

    @Override
    public void showExportDialog(String title, String description, String cancelButtonTitle, SweetAlertDialog.OnSweetClickListener cancelListener) {
        // Only reconfigures the shared dialog for an export, with title, description and a cancel
        // button; it does not show it, which setExporting(true) does.
        alertDialog.setTitle(title);
        alertDialog.setContentText(description);
        alertDialog.setCancelButton(cancelButtonTitle, cancelListener);

        alertDialog.showContentText(true);
        alertDialog.showContentText(true);
    }

    @Override
    public void updateExportProgress(String msg) {
        // Changes only the title, leaving the content text and cancel button from showExportDialog
        // in place; unlike showMessage, it does not post to the UI thread.
        alertDialog.setTitle(msg);
    }

    private void setLoadingMessage(String msg) {
        // Hides the cancel button and content text that showExportDialog may have left, so a
        // loading dialog shows only its title.
        alertDialog.showCancelButton(false);
        alertDialog.showContentText(false);
        alertDialog.setTitle(msg);
    }

    private void showErrorDialog(String errMessage) {
        // Each error opens a new dialog rather than reusing alertDialog, so the progress dialog's
        // setup is left untouched.
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setContentText(errMessage).show();
    }

    @Override
    public void showError(String errMessage) {
        runOnUiThread(() -> showErrorDialog(errMessage));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // delegate the permission handling to the permissions helper
        AgingShutterPermissions.onPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onPostResume() {
        // Runs after the fragments have resumed, the point at which a parked fragment can be
        // committed.
        super.onPostResume();
        resumed = true;
        if (hasPendingFragment) {
            showFragment(pendingFragment);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here on, showFragment parks fragments instead of committing them.
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a progress dialog that is still showing, so it is not left attached to the
        // destroyed window.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super.onBackPressed; the activity finishes only when the onAdClosed
        // callback fires.
        InterstitialManager.getInstance().show(this, new InterstitialManager.AdClosedListener() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });
    }
}
