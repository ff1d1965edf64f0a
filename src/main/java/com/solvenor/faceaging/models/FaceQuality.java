/*
 * Maps the face quality attribute through Gson to one score, which reads as 0 when the key is
 * absent.
 */
package com.solvenor.faceaging.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A Gson model of the face quality attribute, a score from 0 to 100.
 */
public class FaceQuality {
    @SerializedName("value")
    @Expose
    private double value;

    public double getValue() {
        return value;
    }
}
