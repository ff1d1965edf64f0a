package com.solvenor.faceaging.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.solvenor.faceaging.base.BaseCalligraphyActivity;

import butterknife.ButterKnife;
import facetechstudio.face.reading.R;

/**
 * Shows the bundled privacy policy.
 */
public class PrivacyActivity extends BaseCalligraphyActivity {
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        ButterKnife.bind(this);
        mWebView.loadUrl("file:///android_asset/privacy.html");
    }

    void onBackClick() {
        onBackPressed();
    }
}
