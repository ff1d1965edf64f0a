/*
 * Wraps one private SharedPreferences file in a lazily created singleton that stores Integer and
 * Boolean values and reads them back by type.
 */
package com.solvenor.faceaging.processing;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvenor.faceaging.FutureMeApp;

/**
 * The app's settings store. A key never set reads as its type's default: 0 or false.
 */
public class SharedPrefs {
    private static final String PREFS_NAME = "future_me";
    private static SharedPrefs instance;
    private final SharedPreferences preferences;

    /**
     * Reads FutureMeApp's static instance, so the first getInstance call must come after the
     * application's onCreate.
     */
    private SharedPrefs() {
        preferences = FutureMeApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPrefs getInstance() {
        if (instance == null)
            instance = new SharedPrefs();
        return instance;
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        // Any value that is not an Integer goes to the Boolean cast. Another type therefore throws
        // ClassCastException, and a null throws NullPointerException on unboxing.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putBoolean(key, (Boolean) value);
        }
        editor.apply();
    }

    public <T> T get(String key, Class<T> type) {
        if (type == Integer.class) {
            // Any type other than Integer is read as a boolean, so asking for a type that is
            // neither fails the cast.
            return type.cast(preferences.getInt(key, 0));
        }
        return type.cast(preferences.getBoolean(key, false));
    }
}
