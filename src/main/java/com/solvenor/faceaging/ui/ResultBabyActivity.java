/*
 * Shows a predicted child face between the two parent faces and lets the user toggle between son
 * and daughter images, regenerate them, save the screen, or share it. Parent bitmaps and face
 * landmarks come from the ImageCache singleton under fixed keys, while both child images arrive as
 * encoded bytes in the launching intent. Regenerating runs FaceProcessor's morph on the cached
 * parents and replaces both child bitmaps. Save and share render the main layout over a gradient
 * on a new thread, write a PNG, then post back to the UI thread to confirm the save or open
 * ShareActivity. onDestroy recycles the four bitmaps and calls clearAll on the cache.
 */
package com.solvenor.faceaging.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tormezo.InterstitialManager;
import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.solvenor.faceaging.base.BaseCalligraphyActivity;
import com.solvenor.faceaging.processing.FaceAgingProcessor;
import com.solvenor.faceaging.processing.FaceProcessor;
import com.solvenor.faceaging.processing.FileUtils;
import com.solvenor.faceaging.processing.ImageCache;
import com.solvenor.faceaging.processing.ImageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import facetechstudio.face.reading.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ResultBabyActivity extends BaseCalligraphyActivity {

    /**
     * Intent extra keys whose values are compressed image bytes, decoded with BitmapFactory in
     * onCreate.
     */
    public static final String EXTRA_SON_IMAGE = "img_son";
    public static final String EXTRA_DAUGHTER_IMAGE = "img_daughter";
    /**
     * True while the son image is showing; it decides both the toggle icons and which child bitmap
     * is displayed.
     */
    private boolean isSon;
    @BindView(R.id.imgMom)
    CircleImageView mImgMom;
    @BindView(R.id.imgDad)
    CircleImageView mImgDad;
    @BindView(R.id.imgChild)
    ImageView mImgChild;
    @BindView(R.id.imgGenderMale)
    ImageView mImgMale;
    @BindView(R.id.imgGenderFemale)
    ImageView mImgFemale;
    @BindView(R.id.tvChild)
    TextView mTvChild;
    @BindView(R.id.layout_main)
    ConstraintLayout layout_main;

    /**
     * The two child bitmaps are replaced together by each successful regeneration in onSwitch.
     */
    private Bitmap sonBitmap;
    private Bitmap daughterBitmap;
    private Bitmap momBitmap;
    private Bitmap dadBitmap;

    /**
     * Landmark lists read once from the cache and passed unchanged to every regeneration.
     */
    private List<FirebaseVisionPoint> dadLandmarks;
    private List<FirebaseVisionPoint> momLandmarks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_baby);
        ButterKnife.bind( this);
        // Parent faces are shared through the cache singleton under these fixed keys, not through
        // the intent.
        dadBitmap = ImageCache.getInstance().getBitmap("face_dad");
        momBitmap = ImageCache.getInstance().getBitmap("face_mom");

        // get son - daughter image
        byte[] byteArray = getIntent().getByteArrayExtra(EXTRA_SON_IMAGE);
        // decodeByteArray is given the whole array; it returns null if the bytes are not a
        // decodable image.
        sonBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        byteArray = getIntent().getByteArrayExtra(EXTRA_DAUGHTER_IMAGE);
        daughterBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

        // get landmarks
        dadLandmarks = ImageCache.getInstance().getLandmarks("dad_landmarks");
        momLandmarks = ImageCache.getInstance().getLandmarks("mom_landmarks");

        // The screen always opens on the son image.
        isSon = true;
        mImgDad.setImageBitmap(dadBitmap);
        mImgMom.setImageBitmap(momBitmap);
        mImgChild.setImageBitmap(sonBitmap);
        updateGenderUi();
    }

    /**
     * Selected state and icon variant are switched together so only one toggle looks active: the
     * white icon marks the chosen gender, the orange icon the other.
     */
    private void updateGenderUi() {
        if (isSon) {
            mTvChild.setText(R.string.our_son);
            mImgMale.setSelected(true);
            mImgMale.setImageResource(R.drawable.ic_male_white_24dp);
            mImgFemale.setSelected(false);
            mImgFemale.setImageResource(R.drawable.ic_female_orange_24dp);
        } else {
            mTvChild.setText(R.string.our_daughter);
            mImgMale.setSelected(false);
            mImgMale.setImageResource(R.drawable.ic_male_orange_24dp);
            mImgFemale.setSelected(true);
            mImgFemale.setImageResource(R.drawable.ic_female_white_24dp);
        }
    }

    private void updateChildImage() {
        mImgChild.setImageBitmap(isSon ? sonBitmap : daughterBitmap);
    }

    /**
     * Returns early when the son is already showing, so repeated taps cause no redraw.
     */
    @OnClick(R.id.imgGenderMale)
    void onSonClick() {
        if (isSon) {
            return;
        }
        isSon = true;
        updateGenderUi();
        updateChildImage();
    }

    @OnClick(R.id.imgGenderFemale)
    void onDaughterClick() {
        if (!isSon) {
            return;
        }
        isSon = false;
        updateGenderUi();
        updateChildImage();
    }

    @OnClick(R.id.imgHome)
    void onHomeClick() {
        // Navigation waits for the ad-closed callback. MainActivity is then started with
        // CLEAR_TOP, which clears activities above an existing instance, and this screen finishes.
        InterstitialManager.getInstance().show(this, new InterstitialManager.AdClosedListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(ResultBabyActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @OnClick(R.id.tvSave)
    void onSaveClick() {
        // Saving runs on a new thread; each outcome is posted back with runOnUiThread because
        // Toasts and dialogs must be shown on the main thread.
        new Thread(this::saveScreenshot).start();
    }

    private void saveScreenshot() {
        // Renders layout_main over a gradient between the two parsed colors.
        Bitmap bmp = ImageUtils.createGradientView(layout_main, Color.parseColor("#FFB264"), Color.parseColor("#FFFFFF"));
        File saveFile = FileUtils.createImageFile();
        try {
            FileOutputStream fos = new FileOutputStream(saveFile);
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // let the media scanner index the saved file
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saveFile)));
            runOnUiThread(() -> showSavedDialog(saveFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Both failure branches show the same toast.
            runOnUiThread(this::showSaveError);
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(this::showSaveError);
        }
    }

    private void showSaveError() {
        Toast.makeText(this, getString(R.string.error_occur), Toast.LENGTH_SHORT).show();
    }

    private void showSavedDialog(File saveFile) {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setContentText(getResources().getString(R.string.see_your_future_at) + " " + saveFile.getName())
                .show();
    }

    @OnClick(R.id.imgSwitch)
    void onSwitch() {
        // Made non-cancelable so the user cannot dismiss it mid-regeneration; it only appears once
        // onStart fires.
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setContentText(getResources().getString(R.string.please_wait));
        dialog.setCancelable(false);

        // Regenerates both child images from the cached parent faces and landmarks. onStart,
        // onResult and onError post their UI work through runOnUiThread.
        FaceProcessor.getInstance(this)
                .morphMasks(dadBitmap, dadLandmarks, momBitmap, momLandmarks, new FaceAgingProcessor.FaceAgingCallback() {
                    @Override
                    public void onStart() {
                        runOnUiThread(() -> dialog.show());
                    }

                    @Override
                    public void onResult(Bitmap boyMorphedBitmap, Bitmap girlMorphedBitmap) {
                        // The fields are assigned on the callback's thread, then the refresh is
                        // posted. updateGenderUi reruns so the label and toggles match the current
                        // isSon.
                        sonBitmap = boyMorphedBitmap;
                        daughterBitmap = girlMorphedBitmap;
                        runOnUiThread(() -> {
                            dialog.dismiss();
                            updateGenderUi();
                            updateChildImage();
                        });
                    }

                    @Override
                    public void onError(String message) {
                        // On failure the previous child images stay in place and the message is
                        // shown in an error dialog.
                        runOnUiThread(() -> {
                            dialog.dismiss();
                            new SweetAlertDialog(ResultBabyActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setContentText(message)
                                    .show();
                        });
                    }
                });
    }

    @OnClick(R.id.tvShare)
    void onShareClick() {
        // Same flow as saving, except the PNG goes to a temp file created from this context and no
        // media scan is requested.
        new Thread(this::shareScreenshot).start();
    }

    private void shareScreenshot() {
        Bitmap bmp = ImageUtils.createGradientView(layout_main, Color.parseColor("#FFB264"), Color.parseColor("#FFFFFF"));
        File saveFile = FileUtils.createTempFile(this);
        try {
            FileOutputStream fos = new FileOutputStream(saveFile);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            runOnUiThread(() -> launchShare(saveFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            runOnUiThread(this::showShareError);
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(this::showShareError);
        }
    }

    private void showShareError() {
        Toast.makeText(this, getString(R.string.error_occur), Toast.LENGTH_SHORT).show();
    }

    private void launchShare(File saveFile) {
        Intent intent = new Intent(this, ShareActivity.class);
        // ShareActivity receives the absolute file path under the "image_path" key.
        intent.putExtra("image_path", saveFile.getAbsolutePath());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each bitmap is recycled only if it is non-null and not already recycled, so a null left
        // by a failed decode is skipped.
        if (dadBitmap != null && !dadBitmap.isRecycled())
            dadBitmap.recycle();
        if (momBitmap != null && !momBitmap.isRecycled())
            momBitmap.recycle();
        if (sonBitmap != null && !sonBitmap.isRecycled())
            sonBitmap.recycle();
        if (daughterBitmap != null && !daughterBitmap.isRecycled())
            daughterBitmap.recycle();

        ImageCache.getInstance().clearAll();
    }
}
