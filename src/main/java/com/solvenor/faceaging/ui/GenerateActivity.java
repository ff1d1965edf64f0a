/*
 * Base screen for generation flows: it binds the shared label, face image, path and scan views and
 * handles the back and close buttons. Close shows an interstitial before returning to
 * MainActivity.
 */
package com.solvenor.faceaging.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tormezo.InterstitialManager;
import com.solvenor.faceaging.base.BaseOpenCVActivity;
import com.solvenor.faceaging.wiget.PathView;
import com.solvenor.faceaging.wiget.ScanView;

import facetechstudio.face.reading.R;

public class GenerateActivity extends BaseOpenCVActivity {
    @BindView(R.id.tvReportGenerating)
    TextView mTvReportGenerating;
    @BindView(R.id.imgFace)
    ImageView mImgFace;
    @BindView(R.id.pathView)
    PathView mPathView;
    @BindView(R.id.scanView)
    ScanView mScanView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout and bindings are set before super.onCreate, so the view fields are already set
        // when the base class's onCreate runs and when subclasses continue after it.
        setContentView(R.layout.activity_generate);
        ButterKnife.bind(this);
        mTvReportGenerating.append(" ...");
        super.onCreate(savedInstanceState);
    }

    @OnClick(R.id.imgBack)
    void onBackClick() {
        onBackPressed();
    }

    @OnClick(R.id.imgClose)
    void onCloseClick() {
        InterstitialManager.getInstance().showWithLoading(this, () -> {
            goToMain();
        });
    }

    private void goToMain() {
        Intent intent = new Intent(GenerateActivity.this, MainActivity.class);
        // CLEAR_TOP finishes the activities above an existing MainActivity in the task, so the
        // user lands back on the main screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
