/*
 * Opens the store listing for the running app's package. It tries a market URI first, and on
 * ActivityNotFoundException tries again with an https URL.
 */
package com.solvenor.faceaging.processing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's store page, in the store app where there is one, else in the browser.
 */
public class RateAppHelper {
    public static void rateApp(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // If no activity handles this URL either, the exception from this call reaches the
            // caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
