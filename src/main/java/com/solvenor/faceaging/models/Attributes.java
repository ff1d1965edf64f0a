/*
 * Maps the attributes object of a Face++ face through Gson, each field from the key in its
 * SerializedName. A key missing from the JSON, such as an attribute that was not requested, leaves
 * its field null, and its getter then returns null.
 */
package com.solvenor.faceaging.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A Gson model of the face attributes of a Face++ response. Each is null unless requested.
 */
public class Attributes {
    @SerializedName("gender")
    @Expose
    private Gender gender;
    @SerializedName("ethnicity")
    @Expose
    private Ethnicity ethnicity;
    @SerializedName("facequality")
    @Expose
    private FaceQuality facequality;
    @SerializedName("emotion")
    @Expose
    private Emotion emotion;
    @SerializedName("skinstatus")
    @Expose
    private SkinStatus skinstatus;

    public Gender getGender() {
        return gender;
    }

    public Ethnicity getEthnicity() {
        return ethnicity;
    }

    public FaceQuality getFacequality() {
        return facequality;
    }

    public Emotion getEmotion() {
        return emotion;
    }

    public SkinStatus getSkinstatus() {
        return skinstatus;
    }
}
