package com.google.firebase.storage;

/**
 * Replacement for Firebase Storage (not the real library): the bucket is the local folder named
 * by the system property firebase.storage.dir.
 */
public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
