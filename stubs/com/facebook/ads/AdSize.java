// Stand-in for the Facebook Audience Network SDK (not served): it never loads an ad.
package com.facebook.ads;

/**
 * An enum here; the SDK's AdSize is a class whose constants carry a width and a height.
 */
public enum AdSize {
    BANNER_HEIGHT_50, BANNER_HEIGHT_90
}
