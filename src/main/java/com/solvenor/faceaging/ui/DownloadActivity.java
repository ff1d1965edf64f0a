/*
 * Shows the AI data download screen: it starts DownloadService with the data version it was given
 * and updates a progress bar from the service's broadcasts. When the finish broadcast arrives it
 * opens MainActivity and closes itself. When there is no network or a download fails, one shared
 * dialog offers a retry that checks the network again. The back button is disabled for as long as
 * the screen is open.
 */
package com.solvenor.faceaging.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.solvenor.faceaging.base.BaseCalligraphyActivity;
import com.solvenor.faceaging.processing.FileUtils;

import facetechstudio.face.reading.R;

public class DownloadActivity extends BaseCalligraphyActivity {
    private static final String TAG = "DownloadActivity";

    @BindView(R.id.tv)
    TextView mTv;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    @BindView(R.id.img)
    ImageView mImg;

    /**
     * Read from the launching intent and passed unchanged to the service.
     */
    private int dataVersion;
    private DownloadReceiver receiver;
    private SweetAlertDialog dialog;
    /**
     * Holds the last percent received and is used as the fallback when reading a new one.
     */
    private int percent = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        ButterKnife.bind(this);

        // If the extra is missing, the version defaults to 1.
        dataVersion = getIntent().getIntExtra("data_version_key", 1);

        // Appends to the text the layout already holds, rather than replacing it.
        mTv.append(" ...");

        Glide.with(this)
                .load(R.drawable.ai_data)
                .into(mImg);

        receiver = new DownloadReceiver();
        // Registered once here and unregistered in onDestroy, so each broadcast is handled once.
        // Only the actions DownloadService sends are received here.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadService.ACTION_PUSH_PERCENT);
        filter.addAction(DownloadService.ACTION_FINISH);
        filter.addAction(DownloadService.ACTION_FAILED);
        // The receiver is registered before the service starts below, so no early broadcast is
        // missed.
        registerReceiver(receiver, filter);

        // One dialog serves both the no-network case and download failures. Because it cannot be
        // cancelled, retry is the only way to close it.
        dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        dialog.setContentText(getString(R.string.connect_internet));
        dialog.setCancelable(false);
        dialog.setConfirmButton(R.string.try_again, sweetAlertDialog -> {
            dismissAndRetry(sweetAlertDialog);
        });

        checkNetworkAndDownload();


    }

    /**
     * The dialog is dismissed first, so if the network is still down the call below can show it
     * again.
     */
    private void dismissAndRetry(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismiss();
        checkNetworkAndDownload();
    }

    private void checkNetworkAndDownload() {
        if (FileUtils.isNetworkAvailable(getApplicationContext())) {
            startDownloadService();
        } else {
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled while the data is downloading
    }

    /**
     * Each retry starts the service again with the same version extra.
     */
    private void startDownloadService() {
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("data_version_key", dataVersion);
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate. Without it, the receiver would outlive the
        // activity.
        unregisterReceiver(receiver);
    }

    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored.
            if (intent.getAction() != null) {
                if (intent.getAction().equals(DownloadService.ACTION_PUSH_PERCENT)) {
                    if (intent.hasExtra(DownloadService.EXTRA_PERCENT)) {
                        percent = intent.getIntExtra(DownloadService.EXTRA_PERCENT, percent);
                        Log.d(TAG, "onReceive: " + percent);
                        mProgressBar.setProgress(percent);
                        // The text is reset on each update and the percent is then appended, so 40
                        // gives the downloading text followed by "(40%) ...".
                        mTv.setText(getString(R.string.downloading_ai_data));
                        mTv.append("(" + percent + "%) ...");
                    }
                } else if (intent.getAction().equals(DownloadService.ACTION_FINISH)) {
                    // start main activity
                    Intent intentStart = new Intent(DownloadActivity.this, MainActivity.class);
                    startActivity(intentStart);
                    // Finishing removes this screen from the back stack and leads to onDestroy,
                    // which unregisters the receiver.
                    finish();
                } else if (intent.getAction().equals(DownloadService.ACTION_FAILED)) {
                    // A download failed: the same dialog as without a network offers the retry.
                    dialog.show();
                }
            }

        }
    }
}
