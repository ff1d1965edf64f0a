/*
 * Holds the running Application in a static field set in onCreate, so getInstance returns null
 * until the platform has created the app.
 */
package com.solvenor.faceaging;

import android.app.Application;

/**
 * Keeps the application context for the parts that have no other, such as SharedPrefs.
 */
public class FutureMeApp extends Application {
    private static FutureMeApp instance;

    public static FutureMeApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
