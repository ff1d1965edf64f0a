/*
 * Shows a splash screen with a progress bar that fills over about three seconds, then an
 * interstitial, then opens MainActivity. Firebase and the interstitial manager are initialised
 * first, and the progress loop runs on its own thread, posting each step to the UI thread.
 */
package com.solvenor.faceaging.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tormezo.InterstitialManager;
import com.google.firebase.FirebaseApp;
import com.solvenor.faceaging.base.BaseCalligraphyActivity;

import facetechstudio.face.reading.R;

public class SplashActivity extends BaseCalligraphyActivity {

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        FirebaseApp.initializeApp(getApplicationContext());
        InterstitialManager.getInstance().init(getApplicationContext());
        // SRC_IN tints the progress drawable with the accent colour and keeps its shape.
        mProgressBar.getProgressDrawable().setColorFilter(
                getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        new Thread(this::runSplashProgress).start();

    }

    /**
     * Back is ignored, so the splash moves on through openMain after the ad closes.
     */
    @Override
    public void onBackPressed() {
        // no-op
    }

    private void runSplashProgress() {
        // 100 steps of 30 ms each give about 3 seconds before the ad is shown. A splash destroyed
        // meanwhile (a rotation makes a new one with its own loop) stops here and shows nothing.
        final int steps = 100;
        int delay = 30;
        for (int i = 0; i < steps && !isDestroyed(); i++) {
            try {
                Thread.sleep(delay);
                final int finalI = i;
                // finalI copies the counter because the lambda needs an effectively final value;
                // the bar receives the values 0 through 99.
                runOnUiThread(() -> updateProgress(finalI));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, because the activity can be destroyed between
                // the end of the loop and the moment this runs.
                if (isDestroyed()) return;
                InterstitialManager.getInstance().show(SplashActivity.this, new InterstitialManager.AdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        openMain();
                    }
                });
            }
        });

    }

    private void updateProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes the splash, so back from the main screen does not return to it.
        finish();
    }

    private void openDownloadActivity(int dataVersion) {
        Intent intent = new Intent(this, DownloadActivity.class);
        // The version reaches DownloadActivity under the data_version_key extra.
        intent.putExtra("data_version_key", dataVersion);
        startActivity(intent);
        finish();
    }
}
