// Stand-in for the Facebook Audience Network SDK (not served): it never loads an ad.
package com.facebook.ads;

public class AdSettings {
    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CALLBACK_MODE
    }

    /**
     * These three ignore their argument; in the SDK they change how later ads are requested.
     */
    public static void setDebugBuild(boolean debugBuild) {
    }

    public static void addTestDevice(String deviceIdHash) {
    }

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
    }
}
