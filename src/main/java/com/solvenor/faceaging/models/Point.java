/*
 * Maps a landmark point through Gson to float x and y coordinates, each 0 when its key is absent.
 */
package com.solvenor.faceaging.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A Gson model of one landmark point, in pixels of the image sent.
 */
public class Point {
    @SerializedName("x")
    @Expose
    private float x;
    @SerializedName("y")
    @Expose
    private float y;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
