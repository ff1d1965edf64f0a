/*
 * Menu screen with a back button and three entries, each reachable from either its icon or its
 * text label. Feedback opens a mail composer through a send intent. Terms and privacy both open
 * PrivacyActivity: the terms entry passes a page name and a title as extras, while the privacy
 * entry passes none.
 */
package com.solvenor.faceaging.ui;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solvenor.faceaging.base.BaseCalligraphyActivity;

import facetechstudio.face.reading.R;

public class MenuActivity extends BaseCalligraphyActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // Must follow setContentView, because binding looks up the click targets in the content
        // that was just inflated.
        ButterKnife.bind( this);
    }

    @OnClick(R.id.imgBack)
    void onBackClick(){
        onBackPressed();
    }

    @OnClick({R.id.imgFeedbackIcon, R.id.tvFeedback})
    void onFeedbackClick(){
        sendFeedbackEmail();
    }

    @OnClick({R.id.imgTermIcon, R.id.tvTerm})
    void onTermClick(){
        openTerms();
    }

    @OnClick({R.id.imgPrivacyIcon, R.id.tvPrivacy})
    void onPrivacyClick(){
        openPrivacy();
    }

    private void sendFeedbackEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // This MIME type narrows the chooser to apps that handle email messages.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});
        // The subject is built from two string resources joined by a space, followed by a fixed
        // suffix.
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback) + " " + getString(R.string.app_name) + "1.0.0");
        startActivity(intent);
    }

    private void openTerms() {
        Intent intent = new Intent(this,PrivacyActivity.class);
        intent.putExtra(PrivacyActivity.EXTRA_PAGE, "terms.html");
        // The title travels as a string resource id (an int), not as resolved text.
        intent.putExtra(PrivacyActivity.EXTRA_TITLE, R.string.terms_of_use);
        startActivity(intent);
    }

    private void openPrivacy() {
        Intent intent = new Intent(this,PrivacyActivity.class);
        // No extras are added here, so PrivacyActivity receives neither a page name nor a title.
        startActivity(intent);
    }
}
