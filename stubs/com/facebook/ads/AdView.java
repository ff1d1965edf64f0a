// Stand-in for the Facebook Audience Network SDK (not served): it never loads an ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** An empty banner view: each load fails on the main thread with "No fill". */
public class AdView extends FrameLayout implements Ad {
    private AdListener listener;

    /**
     * Placement ID and size are ignored, unlike in the SDK.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onError(this, new AdError(1001, "No fill"));
            }
        });
    }
}
