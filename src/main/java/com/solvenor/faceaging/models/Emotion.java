/*
 * Maps the emotion attribute through Gson into seven confidence scores, one field per JSON key,
 * read by plain getters.
 */
package com.solvenor.faceaging.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A Gson model of the emotion attribute: a confidence from 0 to 100 for each emotion.
 */
public class Emotion {
    /**
     * The fields are primitive doubles, so a key absent from the JSON reads as 0 and cannot be
     * told apart from a zero confidence.
     */
    @SerializedName("anger")
    @Expose
    private double anger;
    @SerializedName("disgust")
    @Expose
    private double disgust;
    @SerializedName("fear")
    @Expose
    private double fear;
    @SerializedName("happiness")
    @Expose
    private double happiness;
    @SerializedName("neutral")
    @Expose
    private double neutral;
    @SerializedName("sadness")
    @Expose
    private double sadness;
    @SerializedName("surprise")
    @Expose
    private double surprise;

    public double getAnger() {
        return anger;
    }

    public double getDisgust() {
        return disgust;
    }

    public double getFear() {
        return fear;
    }

    public double getHappiness() {
        return happiness;
    }

    public double getNeutral() {
        return neutral;
    }

    public double getSadness() {
        return sadness;
    }

    public double getSurprise() {
        return surprise;
    }
}
