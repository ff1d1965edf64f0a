/*
 * Holds the ad unit and app identifiers that InterstitialManager and MyBannerView read, plus one
 * mutable switch that turns ads off.
 */
package com.tormezo;

public class AdConfig {
    public static final String ADMOB_BANNER_ID = "YOUR_ADMOB_BANNER_ID";
    public static final String FACEBOOK_BANNER_ID = "";
    public static final String ADMOB_UNIT_ID = "YOUR_ADMOB_UNIT_ID";
    public static final String FACEBOOK_PLACEMENT_ID = "";
    public static final String ADMOB_INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
    public static final String FACEBOOK_INTERSTITIAL_ID = "";

    public static final String SPARE_PLACEMENT_ID = "";
    public static final String SPARE_UNIT_ID = "";

    public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";

    /**
     * Checked by InterstitialManager.isAdReady on each call, but by MyBannerView only during
     * construction, so banners that already exist are not hidden when it changes later.
     */
    public static boolean adsDisabled = false;
}
