/*
 * Maps a compare response through Gson into a confidence and two face lists, one list per image
 * compared.
 */
package com.solvenor.faceaging.models;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A Gson model of a Face++ compare response: the confidence from 0 to 100 that both faces are
 * one person, and the faces found in each image.
 */
public class FaceComparison {
    /**
     * A boxed Double, so it is null rather than 0 when the response has no confidence, and
     * unboxing it then would throw.
     */
    @SerializedName("confidence")
    @Expose
    private Double confidence;
    @SerializedName("faces1")
    @Expose
    private List<Face> faces1;
    @SerializedName("faces2")
    @Expose
    private List<Face> faces2;

    public Double getConfidence() {
        return confidence;
    }

    public List<Face> getFaces1() {
        return faces1;
    }

    public List<Face> getFaces2() {
        return faces2;
    }
}
