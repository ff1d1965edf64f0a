/*
 * Runs a face reading screen: it asks for camera and storage permissions, opens CameraActivity,
 * takes back either a captured bitmap from ImageCache or a gallery URI, then sends the face
 * through Firebase detection and two Face++ requests before filling the result views. Data moves
 * from onActivityResult to a worker thread, into FaceCropper with scanCallback, on to
 * detectLandmarks, then to getBeautyScore with faceApiCallback, and ends in applyFace. The
 * detector and both callbacks are built once in setupDetection and shared by that whole chain.
 * View changes made from callbacks are posted with runOnUiThread, and most failure paths end in a
 * dialog whose dismissal finishes the activity.
 */
package com.solvenor.faceaging.ui;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tormezo.InterstitialManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;
import com.google.gson.Gson;
import com.solvenor.faceaging.processing.BitmapUtils;
import com.solvenor.faceaging.processing.FaceCropper;
import com.solvenor.faceaging.processing.FacePlusPlusClient;
import com.solvenor.faceaging.processing.FileUtils;
import com.solvenor.faceaging.processing.ImageCache;
import com.solvenor.faceaging.processing.ImageUtils;
import com.solvenor.faceaging.base.BaseCalligraphyActivity;
import com.solvenor.faceaging.camera.CameraActivity;
import com.solvenor.faceaging.models.Attributes;
import com.solvenor.faceaging.models.Emotion;
import com.solvenor.faceaging.models.EmotionData;
import com.solvenor.faceaging.models.Face;
import com.solvenor.faceaging.models.FaceDetection;
import com.solvenor.faceaging.models.FaceQuality;
import com.solvenor.faceaging.models.Gender;
import com.solvenor.faceaging.models.Landmark;
import com.solvenor.faceaging.models.SkinStatus;
import com.solvenor.faceaging.wiget.CircularProgressBar;
import com.solvenor.faceaging.wiget.ControlLayout;
import com.solvenor.faceaging.wiget.IndexView;
import com.solvenor.faceaging.wiget.LandmarkView;
import com.solvenor.faceaging.wiget.ScanView;

import de.hdodenhof.circleimageview.CircleImageView;

import facetechstudio.face.reading.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutionException;

@RuntimePermissions
public class BeautifulAnalysisActivity extends BaseCalligraphyActivity {

    private static final String TAG = BeautifulAnalysisActivity.class.getSimpleName();

    @BindView(R.id.circularProgressBar)
    CircularProgressBar mCircularProgressBar;
    @BindView(R.id.indexSkin)
    IndexView mIndexSkin;
    @BindView(R.id.tvSkinPercent)
    TextView mTvSkinPercent;
    @BindView(R.id.indexExpression)
    IndexView mIndexExpression;
    @BindView(R.id.tvExpressionPercent)
    TextView mTvExpressionPercent;
    @BindView(R.id.tvExpression)
    TextView mTvExpression;
    @BindView(R.id.imgExpressionIcon)
    ImageView mImgExpressionIcon;
    @BindView(R.id.tvIndex)
    TextView mTvIndex;
    @BindView(R.id.circleAvatar)
    CircleImageView mCircleAvatar;
    @BindView(R.id.imgCircle)
    ImageView mImgCircle;
    @BindView(R.id.imgBg)
    ImageView mImgBg;
    @BindView(R.id.tvBeautyIndex)
    TextView mTvBeautyIndex;
    @BindView(R.id.indexHealth)
    IndexView mIndexHealth;
    @BindView(R.id.indexLove)
    IndexView mIndexLove;
    @BindView(R.id.indexWork)
    IndexView mIndexWork;
    @BindView(R.id.indexFortune)
    IndexView mIndexFortune;
    @BindView(R.id.landmarkView)
    LandmarkView mLandmarkView;
    @BindView(R.id.scanView)
    ScanView mScanView;
    @BindView(R.id.clMain)
    ConstraintLayout clMain;
    @BindView(R.id.ratingBar)
    RatingBar mRatingBar;
    @BindView(R.id.ln_control)
    ControlLayout ln_control;
    /**
     * Receives the result of the local face crop; it is built in setupDetection and used both from
     * worker threads and from the landmark request when Face++ finds no face.
     */
    private FaceCropper.FaceCropCallback scanCallback;
    /**
     * Receives the beauty score response from getBeautyScore, the last network step, and hands the
     * first face to applyFace.
     */
    private FacePlusPlusClient.FaceCallback faceApiCallback;
    /**
     * Last value shown in mTvIndex, so each new animation starts from where the previous one
     * stopped instead of jumping back to zero.
     */
    private float currentIndex = 0.0F;
    /**
     * Shared by every FaceCropper created in runDetection and loadRemoteImage, so it must be built
     * before any camera result arrives.
     */
    private FirebaseVisionFaceDetector faceDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_beautiful_analysis);
        ButterKnife.bind(this);

        // Progress starts empty and the save/share controls stay hidden until applyFace shows them
        // after a successful analysis.
        mCircularProgressBar.setProgress(0);
        ln_control.setVisibility(View.GONE);

        //open camera
        BeautifulAnalysisPermissions.requestPermissions(this);

        // Runs in the same onCreate as the permission request; the camera result can only come
        // back later through onActivityResult, so the detector and callbacks exist before anything
        // reads them.
        setupDetection();
    }

    private void setupDetection() {
        // The circle and star decorations are drawn by Glide and do not depend on the analysis.
        Glide.with(this).load(R.drawable.circle).into(mImgCircle);
        Glide.with(this).load(R.drawable.fg_star).into(mImgBg);

        FirebaseVisionFaceDetectorOptions optionsAccuracy = new FirebaseVisionFaceDetectorOptions.Builder()
                .setPerformanceMode(1)
                .setLandmarkMode(1)
                .setClassificationMode(1)
                .setContourMode(1)
                .build();
        faceDetector = FirebaseVision.getInstance().getVisionFaceDetector(optionsAccuracy);

        // FaceCropper calls these methods from the worker thread that runs cropFace, so each one
        // posts its view work with runOnUiThread.
        scanCallback = new FaceCropper.FaceCropCallback() {
            @Override
            public void onFailure() {
                // A crop failure ends the screen: dismissing this dialog finishes the activity.
                runOnUiThread(() -> showNotAlignedDialog());
            }

            private void showNotAlignedDialog() {
                mScanView.setVisibility(View.INVISIBLE);
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(BeautifulAnalysisActivity.this, SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setTitle(R.string.need_align_face);
                sweetAlertDialog.setContentText(getResources().getString(R.string.aligh_head_tips));
                sweetAlertDialog.setOnDismissListener(dialogInterface -> finish());
                sweetAlertDialog.show();
            }

            @Override
            public void onNoFaces() {
                runOnUiThread(() -> handleNoFaces());

            }

            private void handleNoFaces() {
                // The check stops a dialog from being shown on an activity that has already been
                // destroyed while detection was running.
                if (!isDestroyed()) {
                    showAlignFaceDialog();
                    mScanView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onSuccess(Bitmap faceBitmap) {
                runOnUiThread(() -> processCroppedFace(faceBitmap));
            }

            private void processCroppedFace(Bitmap faceBitmap) {
                // The face bitmap is drawn into LandmarkView first, then the view itself is
                // captured, so the avatar shows what the view renders rather than the raw bitmap.
                mLandmarkView.setBitmap(faceBitmap);
                Bitmap bitmapFaceWithLandmark = ImageUtils.captureView(mLandmarkView);
                if (bitmapFaceWithLandmark == null) {
                    Toast.makeText(BeautifulAnalysisActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // The capture is cut back to the face bitmap's aspect ratio; with a 400x400 face,
                // for example, a wider capture is trimmed to a centred square.
                Bitmap finalBitmap = cropToRatio(bitmapFaceWithLandmark, faceBitmap.getWidth(), faceBitmap.getHeight());
                mCircleAvatar.setImageBitmap(finalBitmap);
                mScanView.scheduleLayoutUpdate();
                // Starts the Face++ chain with the uncropped face bitmap, not the rendered
                // capture.
                detectLandmarks(faceBitmap);
            }

            @Override
            public void onError(String msg) {
                runOnUiThread(() -> handleError(msg));
            }

            private void handleError(String msg) {
                if (!isDestroyed()) {
                    showErrorDialog(msg);
                    mScanView.setVisibility(View.INVISIBLE);
                }
            }

        };
        faceApiCallback = new FacePlusPlusClient.FaceCallback() {
            @Override
            public void onSuccess(String response) {
                // The response is parsed as JSON into FaceDetection; only the first face in the
                // list is used.
                FaceDetection faceDetection = new Gson().fromJson(response, FaceDetection.class);
                if (faceDetection != null) {
                    List<Face> faces = faceDetection.getFaces();
                    if (faces.size() > 0) {
                        // The scan view is hidden on the UI thread while applyFace continues on
                        // the callback's thread, since it posts its own view work.
                        runOnUiThread(() -> hideScanView());
                        applyFace(faces.get(0));
                    } else {
                        runOnUiThread(() -> handleNoFaceResult());
                    }
                }
            }

            private void hideScanView() {
                mScanView.setVisibility(View.GONE);
            }

            private void handleNoFaceResult() {
                mScanView.setVisibility(View.GONE);
                if (!isDestroyed()) {
                    showAlignFaceDialog();
                }
            }


            @Override
            public void onError() {
                runOnUiThread(() -> handleFailure());
            }

            private void handleFailure() {
                // Any exception raised while hiding the scan view or showing the dialog is only
                // printed, so the error path itself cannot crash the callback.
                try {
                    mScanView.setVisibility(View.GONE);
                    if (!isDestroyed()) {
                        showErrorDialog(getString(R.string.error_occur));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Used by the crop error path and by the beauty score error path; dismissing the dialog
     * finishes the activity through onErrorDismissed.
     */
    private void showErrorDialog(String message) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setContentText(message);
        sweetAlertDialog.setOnDismissListener(BeautifulAnalysisActivity.this::onErrorDismissed);
        sweetAlertDialog.show();
    }

    private void onErrorDismissed(DialogInterface dialogInterface) {
        finish();
    }

    /**
     * First Face++ call: it sends the bitmap with return_landmark set to 2, draws the returned
     * landmarks, then passes the face token to getBeautyScore, whose answer arrives in
     * faceApiCallback.
     */
    private void detectLandmarks(final Bitmap bitmap) {
        Pair<String, String> queryCustom = new Pair<>("return_landmark", "2");
        FacePlusPlusClient.detectFaceFromBitmap(getApplicationContext(), bitmap, queryCustom, new FacePlusPlusClient.FaceCallback() {
            @Override
            public void onSuccess(String response) {
                FaceDetection faceDetection = new Gson().fromJson(response, FaceDetection.class);
                List<Face> faces = faceDetection.getFaces();
                if (faces.size() > 0) {
                    Landmark landmark = faces.get(0).getLandmark();
                    if (landmark != null) {
                        runOnUiThread(() -> showLandmark(landmark, bitmap));
                    }
                    // The beauty score request is made even when no landmark came back, so the
                    // results can still fill without the landmark overlay.
                    FacePlusPlusClient.getBeautyScore(getApplicationContext(), faces.get(0).getFaceToken(), faceApiCallback);
                } else {
                    // An empty face list from Face++ reuses the crop callback's no-face path,
                    // which shows the align dialog.
                    scanCallback.onNoFaces();
                }
            }

            private void showLandmark(Landmark landmark, Bitmap bitmap) {
                mLandmarkView.setLandmark(landmark);
                // After the landmarks are set, the view's drawing cache is cut to the source
                // bitmap's ratio and replaces the avatar shown earlier.
                Bitmap faceWithLandmark = cropToRatio(mLandmarkView.getDrawingCache(), bitmap.getWidth(), bitmap.getHeight());
                mCircleAvatar.setImageBitmap(faceWithLandmark);
            }

            @Override
            public void onError() {
                // A failed landmark request only hides the scan view; no dialog is shown and the
                // activity stays open.
                runOnUiThread(() -> mScanView.setVisibility(View.INVISIBLE));
            }
        });
    }

    /**
     * Fills the result screen from one Face++ face; if the face has no attributes, only the
     * control layout is shown and the scores stay unset.
     */
    private void applyFace(Face face) {
        runOnUiThread(() -> showControlLayout());
        Attributes attributes = face.getAttributes();
        if (attributes != null) {
            showFaceQuality(attributes);
            showGender(attributes);
            showSkinStatus(attributes);
            showEmotion(attributes);

            // Called after the attribute views so the four index scores are set in the same pass.
            showIndexScores();
        }
    }

    private void showControlLayout() {
        ln_control.setVisibility(View.VISIBLE);
    }

    private void showFaceQuality(Attributes attributes) {
        FaceQuality faceQuality = attributes.getFacequality();
        if (faceQuality != null) {
            double value = faceQuality.getValue();
            Log.d(TAG, "setFaceQuality: " + value);
            // The animation time grows with the quality value: a value of 80 gives 50 * 80 = 4000
            // ms for both the progress bar and the index text.
            final int deltaTime = (int) (50 * value);
            runOnUiThread(() -> updateQualityProgress(deltaTime, value));
        }
    }

    private void updateQualityProgress(int deltaTime, double value) {
        mCircularProgressBar.setAnimationDuration(deltaTime);
        // The cast drops the fraction, so a quality of 79.6 moves the bar to 79 while the text
        // still animates to 79.60.
        mCircularProgressBar.setProgress((int) value);
        animateIndex((float) value, deltaTime);
    }

    private void animateIndex(float value, int duration) {
        // Starts from currentIndex, so a second result animates from the last shown value instead
        // of from zero.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(currentIndex, value);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(animation -> updateIndexText(animation));
        valueAnimator.start();
    }

    private void updateIndexText(ValueAnimator animation) {
        // Each frame stores its value back into currentIndex before showing it with two decimals
        // in the default locale.
        currentIndex = (float) animation.getAnimatedValue();
        mTvIndex.setText(String.format(Locale.getDefault(), "%.2f", currentIndex));
    }

    private void showGender(Attributes attributes) {
        Gender gender = attributes.getGender();
        if (gender != null) {
            runOnUiThread(() -> setGenderIcon(gender));
        }
    }

    private void setGenderIcon(Gender gender) {
        // Any gender value other than "male", in any letter case, gets the female icon.
        if (gender.getValue().toLowerCase().equals("male")) {
            mTvBeautyIndex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_male_orange_18dp, 0, 0, 0);
        } else {
            mTvBeautyIndex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_female_orange_18dp, 0, 0, 0);
        }
    }

    private void showSkinStatus(Attributes attributes) {
        SkinStatus skinStatus = attributes.getSkinstatus();
        if (skinStatus != null) {
            runOnUiThread(() -> setSkinStatus(skinStatus));
        }
    }

    private void setSkinStatus(SkinStatus skinStatus) {
        // The health value is shown as a two-decimal percentage and divided by 100 for the index
        // view, so a health of 75 gives "75.00%" and a 0.75 fill.
        mTvSkinPercent.setText(String.format(Locale.getDefault(), "%.2f", (float) skinStatus.getHealth()));
        mTvSkinPercent.append("%");
        mIndexSkin.setPercent((float) skinStatus.getHealth() / 100);
    }

    private void showEmotion(Attributes attributes) {
        Emotion emotion = attributes.getEmotion();
        if (emotion != null) {
            double anger = emotion.getAnger();
            double disgust = emotion.getDisgust();
            double fear = emotion.getFear();
            double happiness = emotion.getHappiness();
            double neutral = emotion.getNeutral();
            double sadness = emotion.getSadness();
            double surprise = emotion.getSurprise();

            // The seven scores are paired with their icon and label so findTopEmotion can pick one
            // entry with everything needed to show it.
            List<EmotionData> emotionDataList = new ArrayList<>();
            emotionDataList.add(new EmotionData(R.drawable.ic_emotion_anger,
                    getString(R.string.emotion_anger),
                    (float) anger));
            emotionDataList.add(new EmotionData(R.drawable.ic_emotion_disgust,
                    getString(R.string.emotion_disgust),
                    (float) disgust));
            emotionDataList.add(new EmotionData(R.drawable.ic_emotion_fear,
                    getString(R.string.emotion_fear),
                    (float) fear));
            emotionDataList.add(new EmotionData(R.drawable.ic_emotion_happy,
                    getString(R.string.emotion_happy),
                    (float) happiness));
            emotionDataList.add(new EmotionData(R.drawable.ic_emotion_neutral,
                    getString(R.string.emotion_neutral),
                    (float) neutral));
            emotionDataList.add(new EmotionData(R.drawable.ic_emotion_sad,
                    getString(R.string.emotion_sad),
                    (float) sadness));
            emotionDataList.add(new EmotionData(R.drawable.ic_emotion_suprise,
                    getString(R.string.emotion_surprise),
                    (float) surprise));
            // Never null here, since the list always holds seven entries; the check only matters
            // for an empty list.
            EmotionData topEmotion = findTopEmotion(emotionDataList);
            if (topEmotion != null) {
                runOnUiThread(() -> setEmotionData(topEmotion));
            }
        }
    }

    private void setEmotionData(EmotionData topEmotion) {
        mTvExpressionPercent.setText(String.format(Locale.getDefault(), "%.2f", topEmotion.getValue()));
        mTvExpressionPercent.append("%");
        mTvExpression.setText(topEmotion.getEmotion());
        // The emotion score is treated as a percentage: 62.5 shows "62.50%" and fills the index
        // view to 0.625.
        mIndexExpression.setPercent(topEmotion.getValue() / 100);
        mImgExpressionIcon.setImageResource(topEmotion.getIcon());
    }

    /**
     * These four indices do not come from the face data: each is a random whole number from 70 to
     * 98, since nextInt(29) returns 0 to 28 and 70 is added.
     */
    private void showIndexScores() {
        Random rand = new Random();
        final float healthIndex = rand.nextInt((98 - 70) + 1) + 70;
        final float loveIndex = rand.nextInt((98 - 70) + 1) + 70;
        final float workIndex = rand.nextInt((98 - 70) + 1) + 70;
        final float fortuneIndex = rand.nextInt((98 - 70) + 1) + 70;
        runOnUiThread(() -> setIndexScores(healthIndex, loveIndex, workIndex, fortuneIndex));
    }

    private void setIndexScores(float healthIndex, float loveIndex, float workIndex, float fortuneIndex) {
        mIndexHealth.setPercent(healthIndex / 100);
        mIndexLove.setPercent(loveIndex / 100);
        mIndexWork.setPercent(workIndex / 100);
        mIndexFortune.setPercent(fortuneIndex / 100);

        // The rating is the mean index divided by 20; indices 70, 80, 90 and 98 give a mean of
        // 84.5 and a rating of 4.225.
        float averageIndex = (healthIndex + loveIndex + workIndex + fortuneIndex) / 4;
        mRatingBar.setRating(averageIndex / 10 / 2);
    }

    /**
     * Linear scan for the largest value; the comparison is strict, so on a tie the earlier entry
     * wins, which means anger is kept when it ties any other emotion.
     */
    private EmotionData findTopEmotion(List<EmotionData> emotions) {
        if (emotions.size() == 0) return null;
        EmotionData topEmotion = emotions.get(0);
        for (int i = 1; i < emotions.size(); i++) {
            if (emotions.get(i).getValue() > topEmotion.getValue()) {
                topEmotion = emotions.get(i);
            }
        }
        return topEmotion;
    }

    @NeedsPermission(value = {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"})
    void openCamera() {
        // Request code 1001 is the one onActivityResult checks to take back the camera or gallery
        // result.
        startActivityForResult(new Intent(this, CameraActivity.class), 1001);
    }

    @OnClick(R.id.imgHome)
    void onHomeClick() {
        // Navigation home waits for the interstitial's close callback, then clears the activities
        // above MainActivity and finishes this one.
        InterstitialManager.getInstance().show(BeautifulAnalysisActivity.this, new InterstitialManager.AdClosedListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(BeautifulAnalysisActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_OK, such as the user backing out of the camera,
        // finishes this screen.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                // A result carrying the from_gallery extra holds a URI string in the uri extra;
                // any other OK result means the captured bitmap is waiting in ImageCache.
                if (data != null && data.hasExtra("from_gallery")) {
                    String url = data.getStringExtra("uri");
                    mScanView.setVisibility(View.VISIBLE);
                    startRemoteLoad(url);
                } else {
                    Bitmap scalledBitmap;
                    // show captured image
                    Bitmap capturedBitmap = ImageCache.getInstance().getCapturedImage();
                    // The capture is scaled with a target of 512 and the original is recycled;
                    // only scalledBitmap is used after this point.
                    scalledBitmap = BitmapUtils.scaleBitmap(capturedBitmap, 512);
                    capturedBitmap.recycle();
                    mCircleAvatar.setImageBitmap(scalledBitmap);
                    // start scan
                    mScanView.setVisibility(View.VISIBLE);
                    // Face detection runs on a new thread; its results come back through
                    // scanCallback, which posts to the UI thread.
                    new Thread(() -> runDetection(scalledBitmap)).start();
                }
            } else {
                finish();
            }
        }
    }

    private void runDetection(Bitmap bitmap) {
        // A new FaceCropper is made per run, but all of them share the one detector built in
        // setupDetection.
        FaceCropper faceCropper = new FaceCropper(faceDetector);
        faceCropper.cropFace(bitmap, scanCallback);
    }

    /**
     * Glide's blocking get cannot run on the UI thread, so the gallery image is loaded on a
     * separate thread.
     */
    private void startRemoteLoad(String url) {
        new Thread(() -> {
            loadRemoteImage(url);
        }).start();
    }

    private void loadRemoteImage(String url) {
        try {
            // Loads the URI at up to 512×512 and waits for the bitmap. A failed load ends in the
            // error dialog.
            Bitmap bitmap = Glide.with(this).asBitmap().apply(com.bumptech.glide.request.RequestOptions.overrideOf(512, 512).downsample(DownsampleStrategy.CENTER_INSIDE)).load(url).submit().get();
            // The avatar is shown before cropping starts, so the user sees the picked image while
            // the scan runs.
            runOnUiThread(() -> showAvatar(bitmap));
            FaceCropper faceCropper = new FaceCropper(faceDetector);
            faceCropper.cropFace(bitmap, scanCallback);
        } catch (ExecutionException e) {
            e.printStackTrace();
            // A failed load goes through the crop callback's error path, which shows the error
            // dialog and finishes on dismiss.
            scanCallback.onError(getString(R.string.error_occur));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void showAvatar(Bitmap bitmap) {
        mCircleAvatar.setImageBitmap(bitmap);
    }

    /**
     * Shared by the crop no-face path and the empty beauty score result; dismissing it finishes
     * the activity.
     */
    private void showAlignFaceDialog() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitle(R.string.need_align_face);
        sweetAlertDialog.setContentText(getResources().getString(R.string.aligh_head_tips));
        sweetAlertDialog.setOnDismissListener(BeautifulAnalysisActivity.this::onAlignDialogDismissed);
        sweetAlertDialog.show();
    }

    private void onAlignDialogDismissed(DialogInterface dialogInterface) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results to the generated helper, which calls openCamera once every
        // requested permission is granted.
        BeautifulAnalysisPermissions.onPermissionsResult(this, requestCode, grantResults);
    }


    /**
     * Cuts a centred region with the target's aspect ratio out of the bitmap. For a 1000x500
     * bitmap and a 400x400 target, 1 is not above 2, so the width becomes 400 * 500 / 400 = 500,
     * giving a 500x500 result drawn 250 px to the left, which keeps the middle.
     */
    private Bitmap cropToRatio(Bitmap bitmap, float targetW, float targetH) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float middleX;
        float middleY;
        Bitmap scaledBitmap;
        // A target wider than the source keeps the full width and trims the height; for a 500x1000
        // bitmap and a square target, the height becomes 500 and 250 px are cut from the top.
        if (targetW / targetH > w / h) {
            middleX = 0;
            float scaledHeight = w * targetH / targetW;
            scaledBitmap = Bitmap.createBitmap((int) w, (int) scaledHeight,
                    Bitmap.Config.ARGB_8888);
            middleY = (h - scaledBitmap.getHeight()) / 2;
        } else {
            float scaledWidth = targetW * h / targetH;
            scaledBitmap = Bitmap.createBitmap((int) scaledWidth, (int) h,
                    Bitmap.Config.ARGB_8888);
            middleX = (w - scaledBitmap.getWidth()) / 2;
            middleY = 0;
        }
        Canvas canvas = new Canvas(scaledBitmap);
        // Drawing at the negative offset moves the centre of the source onto the new bitmap, and
        // anything outside its bounds is clipped.
        canvas.drawBitmap(bitmap, -middleX, -middleY, null);
        return scaledBitmap;
    }

    @OnClick(R.id.imgSave)
    void onSaveClick() {
        // The whole main layout is captured, so the saved image holds the avatar and every score
        // as shown on screen.
        Bitmap viewBitmap = ImageUtils.captureView(clMain);
        if (viewBitmap == null) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Compressing and writing the file runs off the UI thread; results come back through
        // runOnUiThread.
        new Thread(() -> saveImage(viewBitmap)).start();
    }

    private void saveImage(Bitmap viewBitmap) {
        File imageFile = FileUtils.createImageFile();
        Runnable showError = this::showSaveError;
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            // Saved as PNG at quality 100; PNG is lossless, so the quality argument has no effect
            // on the output.
            viewBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // The media scanner broadcast lets gallery apps list the new file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
            runOnUiThread(() -> showSaveSuccess(imageFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Both catch branches post the same error toast, since either can be reached from the
            // worker thread.
            runOnUiThread(showError);
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(showError);
        }
    }

    private void showSaveError() {
        Toast.makeText(this, getString(R.string.error_occur), Toast.LENGTH_SHORT).show();
    }

    private void showSaveSuccess(File imageFile) {
        new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE).setContentText(getResources().getString(R.string.see_your_future_at) + " " + imageFile.getPath()).show();
    }

    @OnClick(R.id.imgShare)
    void onShareClick() {
        try {
            // The file is written on the UI thread before ShareActivity starts, and only its path
            // is passed through the image_path extra.
            String imagePath = saveShareTempFile();
            Intent intent = new Intent(BeautifulAnalysisActivity.this, ShareActivity.class);
            intent.putExtra("image_path", imagePath);
            startActivity(intent);
        } catch (IOException e) {
            e.printStackTrace();
            showSaveError();
        }
    }

    private String saveShareTempFile() throws IOException {
        Bitmap viewBitmap = ImageUtils.captureView(clMain);
        // On a failed capture this shows a toast, finishes, and throws, so onShareClick also shows
        // its error toast.
        if (viewBitmap == null) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            finish();
            throw new IOException("Layout capture failed");
        }
        File internalDirectory = getFilesDir();

        // A fixed name in the app's internal files folder, so each share overwrites the previous
        // file.
        File file = new File(internalDirectory, "share_temp.jpg");
        FileOutputStream fos = new FileOutputStream(file);
        viewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.close();
        return file.getPath();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup runs every time the activity is destroyed, after the superclass has finished its
        // own teardown.
        deleteTempFiles();
    }

    private void deleteTempFiles() {
        File internalDirectory = getFilesDir();
        String[] list = internalDirectory.list();
        for (String file : list) {
            {
                // Only files whose names contain "tmp" are deleted; other files in the folder are
                // left as they are.
                if (file.contains("tmp")) {
                    new File(internalDirectory, file).delete();
                }
            }
        }
    }


}
