/*
 * Maps the skin status attribute through Gson to its health score, which reads as 0 when the key
 * is absent.
 */
package com.solvenor.faceaging.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A Gson model of the skin status attribute: health from 0 to 100.
 */
public class SkinStatus {
    @SerializedName("health")
    @Expose
    private double health;

    public double getHealth() {
        return health;
    }
}
