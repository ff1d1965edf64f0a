// Stand-in for the Google Mobile Ads SDK (not served): it never loads an ad.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /**
         * Ignored here; the SDK serves test ads to that device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
