/*
 * Shows the image at the path it receives and offers sharing to a set of messaging and social
 * apps, or without naming an app. Below the image it shows either a feedback fragment, until
 * AppSettings records the app as rated, or an ads layout; onFeedbackDone switches from the first
 * to the second. Leaving the screen by back, by the up arrow or by the home menu item first waits
 * for an interstitial to close. The rate dialog stores the user's choice in AppSettings as a
 * number, and that number decides whether the dialog appears again.
 */
package com.solvenor.faceaging.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tormezo.InterstitialManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rating.feedback.FeedbackFragment;
import com.rating.feedback.RatingFeedback;
import com.solvenor.faceaging.commom.BaseActivity;
import com.solvenor.faceaging.processing.AppSettings;
import com.solvenor.faceaging.processing.FileUtils;
import com.solvenor.faceaging.processing.RateAppHelper;

import facetechstudio.face.reading.R;

public class ShareActivity extends BaseActivity implements RatingFeedback.Listener {
    /**
     * Extra key for the file path; ResultGenderActivity sends its private share copy under this
     * key.
     */
    public static final String IMAGE_PATH_KEY = "image_path";
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    /**
     * Package names of the target apps, passed to FileUtils.shareImage; the first two are public
     * and the rest are private to this class.
     */
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String MESSENGER_PACKAGE = "com.facebook.orca";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String VIBER_PACKAGE = "com.viber.voip";
    private static final String WHATSAPP_PACKAGE = "com.whatsapp";


    @BindView(R.id.img)
    ImageView mImg;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.facebook)
    TextView mTvFacebook;

    @BindView(R.id.twitter)
    TextView mTvTwitter;

    @BindView(R.id.instagram)
    TextView mTvInstagram;

    @BindView(R.id.messenger)
    TextView mTvMessenger;

    @BindView(R.id.wechat)
    TextView mTvWechat;

    @BindView(R.id.viber)
    TextView mTvViber;

    @BindView(R.id.whatsapp)
    TextView mTvWhatsapp;

    @BindView(R.id.flAds)
    FrameLayout mFlAds;

    @BindView(R.id.flFeedback)
    FrameLayout mFlFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ButterKnife.bind(this);
        setupToolbar();

        imagePath = getIntent().getStringExtra(IMAGE_PATH_KEY);

        // Both caches are skipped because the share copy from ResultGenderActivity reuses one
        // path, so a cached entry for that path could show an earlier image.
        Glide.with(this)
                .asDrawable()
                .load(imagePath)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(mImg);
        // Users who have not rated see the feedback fragment, and rated users get the ads layout.
        if (!AppSettings.isRated()) {
            showFeedbackFragment();
        } else {
            showAdsLayout();
            mFlFeedback.setVisibility(View.GONE);
        }
    }

    private void showAdsLayout() {
        mFlAds.setVisibility(View.VISIBLE);
        mFlFeedback.setVisibility(View.GONE);
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, and the guard skips the setup in that case.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow reuses the back handling, including the ad.
            case android.R.id.home:
                onBackPressed();
                break;
            // R.id.home is the app's own menu item, which has a different id from the platform's
            // android.R.id.home above.
            case R.id.home:
                // Clears temp files, then moves to the main screen once the interstitial closes.
                FileUtils.clearTempFilesAsync(ShareActivity.this);
                onHomeSelected();
                InterstitialManager.getInstance().show(ShareActivity.this, () -> openMainActivity());
                break;
            default:
                break;

        }
        // super runs for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    private void openMainActivity() {
        Intent mainIntent = new Intent(ShareActivity.this, MainActivity.class);
        // CLEAR_TOP drops any activities above an existing MainActivity, and finish removes this
        // screen from the back stack.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        finish();
    }

    @OnClick(R.id.facebook)
    void onFacebookClick() {
        // The lambda is the fallback that FileUtils may call; it shows the install_to_use message
        // for this app.
        FileUtils.shareImage(this, imagePath, FACEBOOK_PACKAGE, () -> {
            showFacebookNotInstalled();
        });
    }

    private void showFacebookNotInstalled(){
        // install_to_use is a format string whose placeholder is filled with the button's label,
        // so the toast names whatever text the button shows.
        Toast.makeText(this,String.format(getString(R.string.install_to_use),mTvFacebook.getText().toString()), Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.twitter)
    void onTwitterClick() {
        FileUtils.shareImage(this, imagePath, TWITTER_PACKAGE, () -> {
            showTwitterNotInstalled();
        });
    }

    private void showTwitterNotInstalled(){
        Toast.makeText(this,String.format(getString(R.string.install_to_use),mTvTwitter.getText().toString()), Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.instagram)
    void onInstagramClick() {
        FileUtils.shareImage(this, imagePath, INSTAGRAM_PACKAGE, () -> {
            showInstagramNotInstalled();
        });
    }

    private void showInstagramNotInstalled(){
        Toast.makeText(this,String.format(getString(R.string.install_to_use),mTvInstagram.getText().toString()), Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.messenger)
    void onMessengerClick() {
        FileUtils.shareImage(this, imagePath, MESSENGER_PACKAGE, () -> {
            showMessengerNotInstalled();
        });
    }

    private void showMessengerNotInstalled(){
        Toast.makeText(this,String.format(getString(R.string.install_to_use),mTvMessenger.getText().toString()), Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.wechat)
    void onWechatClick() {
        FileUtils.shareImage(this, imagePath, WECHAT_PACKAGE, () -> {
            showWechatNotInstalled();
        });
    }

    private void showWechatNotInstalled(){
        Toast.makeText(this,String.format(getString(R.string.install_to_use),mTvWechat.getText().toString()), Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.viber)
    void onViberClick() {
        FileUtils.shareImage(this, imagePath, VIBER_PACKAGE, () -> {
            showViberNotInstalled();
        });
    }

    private void showViberNotInstalled(){
        Toast.makeText(this,String.format(getString(R.string.install_to_use),mTvViber.getText().toString()), Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.whatsapp)
    void onWhatsappClick() {
        FileUtils.shareImage(this, imagePath, WHATSAPP_PACKAGE, () -> {
            showWhatsappNotInstalled();
        });
    }

    private void showWhatsappNotInstalled(){
        Toast.makeText(this,String.format(getString(R.string.install_to_use),mTvWhatsapp.getText().toString()), Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.more)
    void onMoreClick() {
        // Passes neither a package nor a fallback, unlike the app buttons, so no not-installed
        // message can come from this path.
        FileUtils.shareImage(this, imagePath, null, null);
    }

    @Override
    public void onBackPressed() {
        // The screen closes only after the ad closes, and super.onBackPressed is never called.
        InterstitialManager.getInstance().show(this, new InterstitialManager.AdClosedListener() {
            @Override
            public void onAdClosed() {
                ShareActivity.this.finish();
            }
        });

    }

    /**
     * Has a single method, so a lambda can implement it.
     */
    public interface ShareFailCallback {
        void shareFail();
    }

    private String imagePath;

    private void showRateDialog() {
        int rate = AppSettings.getRate();
        // Stored values are 1 after no thanks, 0 after later and -1 after rate now. The dialog
        // shows for 0 or for any value other than 1 and -1, so later asks again while the other
        // two choices stop it.
        if (rate != -1 && rate != 1) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.rate_this_app).setMessage(R.string.rate_app_message)
                    .setPositiveButton(R.string.no_thanks, (dialog, which) -> onRateNoThanks(dialog, which))
                    .setNegativeButton(R.string.later, (dialog, which) -> onRateLater(dialog, which))
                    .setNeutralButton(R.string.rate_now, (dialog, which) -> onRateNow(dialog, which)).create()
                    .show();
        }
    }

    private static void onRateNoThanks(DialogInterface dialog, int which) {
        AppSettings.setRate(1);
    }

    private static void onRateLater(DialogInterface dialog, int which) {
        AppSettings.setRate(0);
    }

    /**
     * Opens the rating flow, then records -1 so that showRateDialog stays silent afterwards.
     */
    private void onRateNow(DialogInterface dialog, int which) {
        RateAppHelper.rateApp(this);
        AppSettings.setRate(-1);
        Toast.makeText(ShareActivity.this, R.string.thank_you, Toast.LENGTH_SHORT).show();
    }

    private void showFeedbackFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in flFeedback instead of stacking a second one.
        transaction.replace(R.id.flFeedback, FeedbackFragment.newInstance());
        transaction.commit();
        mFlAds.setVisibility(View.GONE);
        mFlFeedback.setVisibility(View.VISIBLE);
    }

    // Feedback given: remember it and show the ads layout instead
    @Override
    public void onFeedbackDone() {
        AppSettings.setRated(true);
        showAdsLayout();
    }
}
