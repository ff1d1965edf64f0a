/*
 * Shows a page from the app's assets in a WebView, under a title taken from the intent as a string
 * resource id.
 */
package com.solvenor.faceaging.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.solvenor.faceaging.base.BaseCalligraphyActivity;

import butterknife.ButterKnife;
import facetechstudio.face.reading.R;

/**
 * Shows the bundled page that EXTRA_PAGE names under the title that EXTRA_TITLE names,
 * the privacy policy when none is named.
 */
public class PrivacyActivity extends BaseCalligraphyActivity {
    public static final String EXTRA_PAGE = "page";
    public static final String EXTRA_TITLE = "title";
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        ButterKnife.bind(this);
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getIntExtra(EXTRA_TITLE, R.string.privacy_policy));
        String page = getIntent().getStringExtra(EXTRA_PAGE);
        // The page name is relative to the top of the assets folder, so help.html loads the asset
        // of that name. Without the extra, privacy.html is loaded.
        mWebView.loadUrl("file:///android_asset/" + (page != null ? page : "privacy.html"));
    }

    void onBackClick() {
        onBackPressed();
    }
}
