/*
 * Keeps one shared interstitial helper that loads a Facebook Audience Network ad first, tries
 * Facebook once more on error and then falls back to an AdMob interstitial. init must run before
 * show: it initializes both SDKs, builds both ads, wires their listeners and starts the first
 * Facebook load. show checks that an ad is loaded and that 20 seconds have passed since the last
 * close, then shows the Facebook ad after a one-second loading dialog or the AdMob ad at once.
 * When nothing is shown, the caller's listener is called immediately. The close callbacks and show
 * share the listener, lastShownTime and facebookRetried fields.
 */
package com.tormezo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class InterstitialManager {
    private static final String TAG = "InterstitialManager";

    /**
     * Set on the first Facebook load error so that the next error switches to AdMob; show resets
     * it each time it passes both of its checks.
     */
    private boolean facebookRetried = false;
    private InterstitialAd facebookInterstitial;
    private com.google.android.gms.ads.InterstitialAd googleInterstitial;

    /**
     * Elapsed-realtime milliseconds when an ad was last closed; it starts at 0, so the first show
     * is throttled only within 20 seconds of device boot.
     */
    private long lastShownTime;
    /**
     * Callback from the latest show call; both close listeners call it, so a later show replaces
     * the earlier caller's callback.
     */
    private AdClosedListener listener;

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static InterstitialManager getInstance() {
        if (instance == null)
            instance = new InterstitialManager();
        return instance;
    }

    private static InterstitialManager instance;

    /**
     * Releases the Facebook ad only when it holds a loaded ad; the AdMob interstitial is left
     * untouched.
     */
    public void destroy() {
        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
            facebookInterstitial.destroy();
        }
    }

    /**
     * Until this runs, both ad fields are null, so isAdReady returns false and show only calls the
     * listener back, while its Facebook load request does nothing.
     */
    public void init(Context context) {
        AudienceNetworkAds.initialize(context);
        AudienceNetworkAds.isInAdsProcess(context);
        AdSettings.setDebugBuild(false);
        AdSettings.addTestDevice("");
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);

        MobileAds.initialize(context, AdConfig.ADMOB_APP_ID);

        facebookInterstitial = new InterstitialAd(context, AdConfig.FACEBOOK_PLACEMENT_ID);
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.d(TAG, "onInterstitialDisplayed: " + facebookInterstitial.isAdLoaded());
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (listener != null) {
                    listener.onAdClosed();
                }
                // Stamped on dismissal, so the 20-second gap in show is measured from when the
                // user closed the ad.
                lastShownTime = SystemClock.elapsedRealtime();

                Log.d(TAG, "onInterstitialDismissed: " + facebookInterstitial.isAdLoaded());
                // Preloads the next Facebook ad so that one may be ready for the next show.
                loadFacebookAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "mFacebook onError: " + adError.getErrorMessage() + "===" + adError.getErrorCode());
                // The first error retries Facebook once. Any later error, until show resets the
                // flag, requests AdMob instead. Example: two failed Facebook loads in a row lead
                // to one AdMob request.
                if (!facebookRetried) {
                    facebookRetried = true;
                    loadFacebookAd();
                } else {
                    loadGoogleAd();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e(TAG, "mFacebook onAdLoaded: ");
                Log.d(TAG, "onAdLoaded: " + facebookInterstitial.isAdLoaded());
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        loadFacebookAd();

        googleInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        googleInterstitial.setAdUnitId(AdConfig.ADMOB_INTERSTITIAL_ID);
        googleInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e(TAG, "mAdModGoogle onAdLoaded: " + googleInterstitial.isLoaded());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Only logs, with no retry; the next attempt comes from show or from a close
                // callback, both of which load Facebook.
                Log.e(TAG, "mAdModGoogle onAdFailedToLoad: " + errorCode);

            }

            @Override
            public void onAdOpened() {
                Log.d(TAG, "onAdOpened: " + googleInterstitial.isLoaded());
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "onAdClosed: " + googleInterstitial.isLoaded());
                if (listener != null) {
                    listener.onAdClosed();
                }
                lastShownTime = SystemClock.elapsedRealtime();
                // After an AdMob ad closes, the next load goes back to Facebook rather than AdMob.
                loadFacebookAd();
            }

            @Override
            public void onAdLeftApplication() {

            }
        });

    }

    private void loadFacebookAd() {
        // Skips the request when an ad is already loaded, so the repeated calls from show and the
        // callbacks don't replace a ready ad.
        if (facebookInterstitial != null && !facebookInterstitial.isAdLoaded()) {
            Log.e(TAG, "loadFacebook: ");
            facebookInterstitial.loadAd();
        }
    }

    private void loadGoogleAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        if (googleInterstitial != null && !googleInterstitial.isLoaded()) {
            googleInterstitial.loadAd(adRequest);
        }
        Log.e(TAG, "loadAdModFullGoogle: ");
    }

    public void show(final Context context, AdClosedListener listener) {
        if (isAdReady()) {
            // Example: an ad closed at 100000 ms and show is called at 115000 ms; the gap is
            // 15000, which is not over 20000, so the listener is called at once with no ad.
            if (SystemClock.elapsedRealtime() - lastShownTime > getIntervalMillis()) {
                Log.e(TAG, "showInterstitialAd:1 ");
                // Gives each show cycle a fresh Facebook retry before the fallback to AdMob.
                facebookRetried = false;
                this.listener = listener;
                // Facebook takes priority. Its display waits behind the one-second loading dialog,
                // while the AdMob ad is shown directly.
                if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                    showWithLoading(context, new AdShowCallback() {
                        @Override
                        public void onFinished() {
                            facebookInterstitial.show();
                        }
                    });
                } else if (googleInterstitial != null && googleInterstitial.isLoaded()) {
                    googleInterstitial.show();
                } else {
                    listener.onAdClosed();
                }
            } else {
                Log.e(TAG, "showInterstitialAd:2 ");

                listener.onAdClosed();
            }
        } else {
            Log.e(TAG, "showInterstitialAd:3 ");
            // The caller continues immediately, and a Facebook load is started so an ad may be
            // ready next time.
            listener.onAdClosed();
            loadFacebookAd();
        }
    }

    /**
     * If interstitial ad is disabled, then return value will always be "false".
     *
     * @return is interstitial ad available for display
     */
    public boolean isAdReady() {
        if (AdConfig.adsDisabled) {
            return false;
        }
        return (googleInterstitial != null && googleInterstitial.isLoaded())
                || (facebookInterstitial != null && facebookInterstitial.isAdLoaded());
    }

    /**
     * Called once a show attempt ends: after the displayed ad closes, or immediately when nothing
     * is shown.
     */
    public interface AdClosedListener {
        void onAdClosed();
    }

    /**
     * Run by showWithLoading when its dialog is done, whether the dialog showed, failed to show or
     * failed to dismiss.
     */
    public interface AdShowCallback {
        void onFinished();
    }

    /**
     * Method to show loading dialog.
     * At the end of the method <i>callback</i> is called.
     *
     * @param context  Context of the hosting app
     * @param callback called once the dialog has been dismissed
     */
    public void showWithLoading(Context context, final AdShowCallback callback) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.loading_ads));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        try {
            // If the dialog cannot be shown, the callback runs at once with no delay.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFinished();
            return;
        }
        // The no-argument Handler binds to the calling thread's looper, so this method must run on
        // a looper thread such as the main thread. After 1000 ms the dialog is dismissed, and
        // finally runs the callback even if dismiss throws.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    callback.onFinished();
                }
            }
        }, 1000L);
    }

    private long getIntervalMillis() {
        // 20 * 1000 = 20000 ms is the minimum gap between an ad closing and the next one being
        // shown.
        return 1000 * 20;//20 secs
    }
}
