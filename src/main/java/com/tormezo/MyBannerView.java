/*
 * Shows a banner ad inside a frame layout: it requests a Facebook Audience Network banner first
 * and loads an AdMob banner only when the Facebook request reports an error. Every constructor
 * calls setupBanner. setupBanner reads the size attribute, inflates a layout with a shimmer
 * placeholder and an ad container, builds both banners at matching sizes and starts the Facebook
 * load. The view removes itself from the layout when ads are disabled at construction or when the
 * AdMob fallback also fails.
 */
package com.tormezo;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdRequest;

public class MyBannerView extends FrameLayout {
    /**
     * Size selector. A value of 50 picks the height-50 Facebook banner and the standard AdMob
     * banner. Any other value, such as 90, picks the height-90 Facebook banner and the AdMob smart
     * banner.
     */
    private int bannerSize = 50;
    private ShimmerFrameLayout shimmerLayout;
    private FrameLayout adsContainer;

    public MyBannerView(Context context) {
        super(context);
        setupBanner(null);
    }

    public MyBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupBanner(attrs);
    }

    public MyBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupBanner(attrs);
    }

    private void setupBanner(AttributeSet attrs) {
        if (AdConfig.adsDisabled) {
            setVisibility(View.GONE);
            // Returns before inflating, so shimmerLayout and adsContainer stay null and no banner
            // is requested.
            return;
        }
        if (attrs != null) {
            // Reads my_banner_size with a default of 50; the recycle in finally releases the
            // TypedArray even if reading throws.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.MyBannerView, 0, 0);
            try {
                bannerSize = a.getInteger(R.styleable.MyBannerView_my_banner_size, 50);
            } finally {
                a.recycle();
            }
        }
        inflate(getContext(), R.layout.layout_my_banner, this);

        shimmerLayout = findViewById(R.id.shimmer);
        adsContainer = findViewById(R.id.adsContent);

        AdSettings.addTestDevice("");

        final AdView facebookBanner = new AdView(getContext(), AdConfig.FACEBOOK_BANNER_ID, bannerSize == 50
                ? AdSize.BANNER_HEIGHT_50
                : AdSize.BANNER_HEIGHT_90);
        final com.google.android.gms.ads.AdView googleBanner = new com.google.android.gms.ads.AdView(getContext());
        googleBanner.setAdSize(bannerSize == 50
                ? com.google.android.gms.ads.AdSize.BANNER
                : com.google.android.gms.ads.AdSize.SMART_BANNER);
        googleBanner.setAdUnitId(AdConfig.ADMOB_BANNER_ID);
        googleBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                shimmerLayout.setVisibility(View.INVISIBLE);
                // Removing first keeps a second onAdLoaded from adding a view that already has
                // this parent, which addView would reject with an exception.
                adsContainer.removeView(googleBanner);
                adsContainer.addView(googleBanner);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // If the AdMob fallback fails too, the whole view collapses, shimmer included.
                setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }
        });


        facebookBanner.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // The AdMob banner is requested only here, so it loads only after Facebook reports
                // an error.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("")
                        .build();
                googleBanner.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adsContainer.addView(facebookBanner);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Starts the chain; everything else that happens in this view follows from the Facebook
        // callbacks.
        facebookBanner.loadAd();
    }
}
