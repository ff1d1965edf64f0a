// Stand-in for the Google Mobile Ads SDK (not served): it never loads an ad.
package com.google.android.gms.ads;

/**
 * An enum here; the SDK's AdSize is a class of sized constants.
 */
public enum AdSize {
    BANNER, SMART_BANNER
}
