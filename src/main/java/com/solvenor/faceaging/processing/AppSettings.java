/*
 * Stores and reads a star rating, a rated flag and a data version through the SharedPrefs
 * singleton, each under its own fixed key, using static getters and setters; the private
 * constructor keeps any instance from being made.
 */
package com.solvenor.faceaging.processing;

public class AppSettings {
    private AppSettings() {
        // avoid the instantiation
    }

    private static final String rateKey = "rate";
    private static final String ratedKey = "rated";
    private static final String dataDownloadedKey = "data_downloaded";
    private static final String dataVersionKey = "data_version";

    public static void setRate(int star) {
        SharedPrefs.getInstance().put(rateKey, star);
    }

    public static int getRate() {
        // The Integer from get is unboxed to int here, and isRated unboxes its Boolean the same
        // way.
        return SharedPrefs.getInstance().get(rateKey, Integer.class);
    }

    public static void setRated(boolean isRated) {
        SharedPrefs.getInstance().put(ratedKey, isRated);
    }

    public static boolean isRated() {
        return SharedPrefs.getInstance().get(ratedKey, Boolean.class);
    }

    public static int getDataVersion() {
        return SharedPrefs.getInstance().get(dataVersionKey, Integer.class);
    }

    public static void setDataVersion(int value) {
        SharedPrefs.getInstance().put(dataVersionKey, value);
    }
}
