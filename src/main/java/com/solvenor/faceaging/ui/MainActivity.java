/*
 * Main menu screen that loads the tile images and routes each tile to its feature. Most tiles
 * first show an interstitial through InterstitialManager and, in its callback, call a
 * MainPermissions request method; the @NeedsPermission methods declare camera and storage
 * permissions and start the feature screens. The gender tile's screen is reached through
 * CameraActivity started for a result, and onActivityResult then starts GenderSwitchGenActivity.
 * Permission results are forwarded to MainPermissions.
 */
package com.solvenor.faceaging.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tormezo.InterstitialManager;
import com.bumptech.glide.Glide;
import com.solvenor.faceaging.base.BaseCalligraphyActivity;
import com.solvenor.faceaging.camera.CameraActivity;

import facetechstudio.face.reading.R;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MainActivity extends BaseCalligraphyActivity {

    /**
     * Request code that onActivityResult checks to recognise the camera result; openCamera is the
     * only place that starts an activity for a result.
     */
    private static final int REQUEST_CODE_CAMERA = 0;

    @BindView(R.id.imgBg)
    ImageView mImgBg;
    @BindView(R.id.imgFg)
    ImageView mImgFg;
    @BindView(R.id.imgAging)
    ImageView mImgAging;
    @BindView(R.id.imgBaby)
    ImageView mImgBaby;
    @BindView(R.id.imgEthnicity)
    ImageView mImgEthnicity;
    @BindView(R.id.imgGender)
    ImageView mImgGender;
    @BindView(R.id.imgComparison)
    ImageView mImgComparison;
    @BindView(R.id.imgBeauty)
    ImageView mImgBeauty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        loadBackgrounds();
    }

    private void loadBackgrounds() {
        // The aging and gender tiles are loaded as animated GIFs; the other images load as
        // ordinary drawables.
        Glide.with(this).load(R.drawable.bg_main).into(mImgBg);
        Glide.with(this).load(R.drawable.foreground).into(mImgFg);
        Glide.with(this).asGif().load(R.drawable.bg_aging_shutter).into(mImgAging);
        Glide.with(this).load(R.drawable.bg_baby_predictor).into(mImgBaby);
        Glide.with(this).load(R.drawable.bg_ethnicity_analyzer).into(mImgEthnicity);
        Glide.with(this).asGif().load(R.drawable.bg_gender_switch).into(mImgGender);
        Glide.with(this).load(R.drawable.bg_face_comparison).into(mImgComparison);
        Glide.with(this).load(R.drawable.bg_beauty).into(mImgBeauty);
    }

    @OnClick(R.id.imgSettings)
    void onSettingsClick() {
        // Settings also passes through the interstitial before the menu opens.
        InterstitialManager.getInstance().showWithLoading(this, () -> {
            openMenu();
        });
    }

    private void openMenu() {
        startActivity(new Intent(this, MenuActivity.class));
    }


    @OnClick(R.id.clViewAging)
    void onAgingClick() {
        InterstitialManager.getInstance().showWithLoading(this, () -> {
            openAgingGuide();
        });
    }

    private void openAgingGuide() {
        MainPermissions.requestAgingShutter(this);
    }

    @OnClick(R.id.clViewBaby)
    void onBabyClick() {
        InterstitialManager.getInstance().showWithLoading(this, () -> {
            openBabyGuide();
        });
    }

    private void openBabyGuide() {
        MainPermissions.requestBabyPredict(this);
    }

    @OnClick(R.id.clViewEthnicity)
    void onEthnicityClick() {
        InterstitialManager.getInstance().showWithLoading(this, () -> {
            openEthnicityGuide();
        });
    }

    private void openEthnicityGuide() {
        MainPermissions.requestEthnicity(this);
    }

    @OnClick(R.id.clViewGender)
    void onGenderClick() {
        InterstitialManager.getInstance().showWithLoading(this, () -> {
            openGenderGuide();
        });
    }

    private void openGenderGuide() {
        MainPermissions.requestCamera(this);

    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void openCamera() {
        // Started for a result so that onActivityResult can launch GenderSwitchGenActivity with
        // the picked or captured image.
        Intent intent = new Intent(this, CameraActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void openAgingShutter() {
        startActivity(new Intent(this, AgingShutterActivity.class));
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void openBabyPredict() {
        startActivity(new Intent(this, BabyPredictActivity.class));
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void openEthnicity() {
        startActivity(new Intent(this, EthnicityActivity.class));
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void openBeautyAnalysis() {
        startActivity(new Intent(this, BeautifulAnalysisActivity.class));
    }

    @OnClick(R.id.clViewBeautyAnalysis)
    void onBeautyClick() {
        InterstitialManager.getInstance().showWithLoading(this, () -> {
            openBeautyGuide();
        });
    }

    private void openBeautyGuide() {
        MainPermissions.requestBeautyAnalysis(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, or a result code other than RESULT_OK such as a cancelled camera,
        // start nothing.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            Intent intent;
            // A gallery pick is marked by the from_gallery extra, and its uri string becomes
            // EXTRA_IMAGE_PATH, which GenderSwitchGenActivity loads with Glide. With null data or
            // no such extra, no extra is sent and that screen reads the captured image from
            // ImageCache instead.
            if (data != null && data.hasExtra("from_gallery")) {
                String uri = data.getStringExtra("uri");
                intent = new Intent(this, GenderSwitchGenActivity.class);
                intent.putExtra(GenderSwitchGenActivity.EXTRA_IMAGE_PATH, uri);
                startActivity(intent);
            }else{
                startActivity(new Intent(this, GenderSwitchGenActivity.class));
            }
        }
    }

    @OnClick(R.id.clViewComparison)
    void onComparisonClick() {
        // Comparison opens directly, with neither an interstitial nor a permission request.
        startActivity(new Intent(this, ComparisonActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results go to MainPermissions after the default handling in super.
        MainPermissions.onPermissionsResult(this, requestCode, grantResults);
    }
}
