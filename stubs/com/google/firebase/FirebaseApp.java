/*
 * initializeApp ignores the context and always returns one shared instance, where Firebase reads
 * the project's options.
 */
package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp (not the real library). There is no Firebase project to
 * join: the storage replacement reads a local folder, so initializing only hands back the app.
 */
public class FirebaseApp {
    private static final FirebaseApp instance = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return instance;
    }
}
