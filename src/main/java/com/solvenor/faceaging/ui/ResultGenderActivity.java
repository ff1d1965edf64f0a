/*
 * Shows the rendered face result next to the source photo and lets the user save it, share it, go
 * home or render it again. A background thread reads the images and face landmarks from ImageCache
 * and the gender flag from the launching intent, then showResult fills the views on the UI thread.
 * resultBitmap is shared state: save and share both compress whatever it holds, and a finished
 * re-render through FaceProcessor replaces it. Saving to public storage needs write permission,
 * which is requested through ResultGenderPermissions, and permission results are forwarded back to
 * it.
 */
package com.solvenor.faceaging.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tormezo.InterstitialManager;
import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.solvenor.faceaging.base.BaseCalligraphyActivity;
import com.solvenor.faceaging.processing.FaceProcessor;
import com.solvenor.faceaging.processing.ImageCache;
import com.solvenor.faceaging.processing.TimestampFormatter;
import com.solvenor.faceaging.wiget.AvatarView;

import facetechstudio.face.reading.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ResultGenderActivity extends BaseCalligraphyActivity {
    public static final String SRC_DATA_KEY = "src_data";
    public static final String DEST_DATA_KEY = "dest_data";
    /**
     * Intent extra read in loadBitmaps; when it is absent the flag defaults to false, which
     * selects the male styling.
     */
    public static final String NOW_IS_FEMALE_KEY = "now_is_female";

    @BindView(R.id.avatarView)
    AvatarView avatarView;

    @BindView(R.id.imgResult)
    ImageView mImgResult;

    @BindView(R.id.imgGenderIcon)
    ImageView mImgGenderIcon;

    private Bitmap srcBitmap;
    private Bitmap resultBitmap;
    /**
     * Landmarks read from the cache and passed back to FaceProcessor together with srcBitmap on
     * each re-render.
     */
    private List<FirebaseVisionPoint> facePoints;
    private boolean isFemale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_gender);
        ButterKnife.bind(this);

        // The cache reads run off the UI thread, and the views stay empty until loadBitmaps posts
        // showResult.
        new Thread(this::loadBitmaps).start();

    }

    private void loadBitmaps() {
        srcBitmap = ImageCache.getInstance().getBitmap("bitmap_src");
        resultBitmap = ImageCache.getInstance().getBitmap("bitmap_res");
        facePoints = ImageCache.getInstance().getLandmarks("key_points");
        isFemale = getIntent().getBooleanExtra(NOW_IS_FEMALE_KEY, false);
        // This is posted only after all four fields are set, so showResult sees the complete set.
        runOnUiThread(this::showResult);
    }

    private void showResult() {
        avatarView.setImageBitmap(srcBitmap);
        mImgResult.setImageBitmap(resultBitmap);
        updateGenderIcon(isFemale);
    }

    private void updateGenderIcon(boolean female){

        // The one flag picks the background, the icon and the tint (pink for female, blue for
        // male), so the three always agree.
        mImgGenderIcon.setBackgroundResource(female ? R.drawable.bg_gender_icon_female : R.drawable.bg_gender_icon_male);
        mImgGenderIcon.setImageResource(female ? R.drawable.ic_female_white_24dp : R.drawable.ic_male_white_24dp);
        mImgGenderIcon.setColorFilter(ContextCompat.getColor(this, female ? R.color.pink_500 : R.color.blue_600));
    }

    private String saveShareTempImage() throws IOException {
        final File filesDir = getFilesDir();
        // The name is fixed and the file is in app-private storage, so each share overwrites the
        // previous temporary image.
        final File imageFile = new File(filesDir, "share_temp.jpg");
        FileOutputStream out = new FileOutputStream(imageFile);
        // Quality 100 is the highest JPEG setting; the image is whatever resultBitmap holds at
        // this moment, including a re-rendered one.
        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();

        // ShareActivity receives this path and loads the file from it.
        return imageFile.getPath();
    }

    private String saveImageToGallery() throws IOException {
        // create directory if needed
        File externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Falls back to the root of external storage when the public Pictures directory is not
        // available.
        if (externalDir == null) {
            externalDir = Environment.getExternalStorageDirectory();
        }
        final File myDir = new File(externalDir, "FutureMe");

        if (!myDir.exists()) {
            // The mkdirs result is not checked; if the folder cannot be made, the stream below
            // throws and saveImage shows the error dialog.
            myDir.mkdirs();
        }

        // The name comes from TimestampFormatter, so it follows the time of each save rather than
        // being fixed like the share copy.
        String fname = TimestampFormatter.getInstance().formatTimestamp() + ".jpg";

        File file = new File(myDir, fname);
        FileOutputStream out = new FileOutputStream(file);
        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        // Asks the media scanner to index the new file so that gallery apps can list it.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

        return file.getPath();
    }


    /**
     * Runs only with write-storage permission; on success the dialog shows the saved path, and on
     * IOException an error dialog is shown instead.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void saveImage() {
        try {
            String path = saveImageToGallery();
            SweetAlertDialog mDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
            mDialog.setContentText(getResources().getString(R.string.see_your_future_at) + " " + path);
            mDialog.show();
        } catch (IOException e) {
            e.printStackTrace();
            SweetAlertDialog mDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            mDialog.setContentText(getResources().getString(R.string.save_image_failed));
            mDialog.show();
        }
    }

    public void shareImage() {
        try {
            // The copy goes to app-private storage, so sharing needs no storage permission, unlike
            // saving.
            String path = saveShareTempImage();

            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra(ShareActivity.IMAGE_PATH_KEY, path);
            startActivity(intent);
        } catch (IOException e) {
            // On failure nothing is shown to the user; the error is only printed.
            e.printStackTrace();
        }
    }

    @OnClick(R.id.imgHome)
    void onHomeClick() {
        // Navigation waits until the interstitial has closed.
        InterstitialManager.getInstance().show(this, new InterstitialManager.AdClosedListener() {
            @Override
            public void onAdClosed() {
                Intent mainIntent = new Intent(ResultGenderActivity.this, MainActivity.class);
                // CLEAR_TOP removes activities above an existing MainActivity in the task, and
                // finish drops this screen, so back does not return here.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                finish();
            }
        });
    }

    @OnClick(R.id.tvSave)
    void onSaveClick() {
        // Goes through the permissions helper instead of calling saveImage directly;
        // onRequestPermissionsResult passes the user's answer back to it.
        ResultGenderPermissions.requestWriteStorage(this);
    }

    @OnClick(R.id.tvShare)
    void onShareClick() {
        shareImage();
    }

    @OnClick(R.id.imgSwitch)
    void onSwitchClick() {
        // The dialog cannot be cancelled, so it stays up during rendering; every outcome callback
        // below except onStart dismisses it.
        SweetAlertDialog mDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        mDialog.setContentText(getResources().getString(R.string.please_wait));
        mDialog.setCancelable(false);

        // Renders again from the original srcBitmap and the stored landmarks with the current
        // isFemale flag; nothing in this class changes the flag, so the gender icon stays as it
        // was loaded.
        FaceProcessor.getInstance(this).renderWithPoints(srcBitmap, facePoints, isFemale, new FaceProcessor.ResultCallback() {
            @Override
            public void onStart() {
                // Each callback posts its dialog and view work through runOnUiThread, so that work
                // runs on the UI thread whichever thread makes the call.
                runOnUiThread(mDialog::show);
            }

            @Override
            public void onNoFace() {
                runOnUiThread(mDialog::dismiss);
            }

            @Override
            public void onFaceRejected() {
                runOnUiThread(mDialog::dismiss);
            }

            @Override
            public void onResult(Bitmap bitmap) {
                runOnUiThread(() -> applyResult(mDialog, bitmap));
            }

            private void applyResult(SweetAlertDialog dialog, Bitmap bitmap) {
                dialog.dismiss();

                // After this replacement, later saves and shares use the new render.
                resultBitmap = bitmap;

                mImgResult.setImageBitmap(bitmap);
            }

            @Override
            public void onError(String errorMessage) {
                runOnUiThread(mDialog::dismiss);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the answer to the helper that started the request in onSaveClick.
        ResultGenderPermissions.onPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
