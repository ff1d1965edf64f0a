/*
 * Maps one detected face through Gson to its token, its landmark and its attributes, each null
 * when its key is absent from the JSON. The getters return the fields as parsed.
 */
package com.solvenor.faceaging.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A Gson model of one face in a Face++ response. Landmark and attributes are null unless
 * the request asked for them.
 */
public class Face {
    @SerializedName("face_token")
    @Expose
    private String face_token;
    @SerializedName("landmark")
    @Expose
    private Landmark landmark;
    @SerializedName("attributes")
    @Expose
    private Attributes attributes;

    public String getFaceToken() {
        return face_token;
    }

    public Landmark getLandmark() {
        return landmark;
    }

    public Attributes getAttributes() {
        return attributes;
    }
}
