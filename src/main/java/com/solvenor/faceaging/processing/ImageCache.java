/*
 * Holds one shared store of bitmaps and landmark point lists under string keys, created on the
 * first getInstance call and emptied only by clearAll. The capture and captured-image accessors
 * use the same key, so each setter replaces what the other stored.
 */
package com.solvenor.faceaging.processing;

import android.graphics.Bitmap;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;

import java.util.HashMap;
import java.util.List;

public class ImageCache {
    public static final String KEY_CAPTURE = "capture";
    private HashMap<String, Bitmap> bitmaps;
    private HashMap<String, List<FirebaseVisionPoint>> landmarks;
    private static ImageCache instance;

    /**
     * Returns the live map, so changes made through it alter the cache itself.
     */
    public HashMap<String, Bitmap> getBitmaps() {
        return bitmaps;
    }

    private ImageCache(){
        bitmaps = new HashMap<>();
        landmarks = new HashMap<>();
    }

    public static ImageCache getInstance() {
        if (instance == null){
            instance = new ImageCache();
        }
        return instance;
    }

    public void setCapture(Bitmap bitmap){
        bitmaps.put(KEY_CAPTURE, bitmap);
    }

    public Bitmap getCapture(){
        return bitmaps.get(KEY_CAPTURE);
    }

    /**
     * Same key as setCapture; whichever call runs last wins.
     */
    public void setCapturedImage(Bitmap bitmap) {
        bitmaps.put(KEY_CAPTURE, bitmap);
    }

    public Bitmap getCapturedImage(){
        return bitmaps.get(KEY_CAPTURE);
    }

    public void putBitmap(String key, Bitmap bitmap){
        bitmaps.put(key, bitmap);
    }

    public Bitmap getBitmap(String key){
        return bitmaps.get(key);
    }

    public void putLandmarks(String key, List<FirebaseVisionPoint> list){
        landmarks.put(key, list);
    }

    public List<FirebaseVisionPoint> getLandmarks(String key){
        return landmarks.get(key);
    }

    public void clearAll(){
        bitmaps.clear();
        landmarks.clear();
    }
}
