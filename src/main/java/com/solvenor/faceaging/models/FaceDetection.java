/*
 * Maps a detect response through Gson to its list of faces, which is null when the key is absent
 * from the JSON.
 */
package com.solvenor.faceaging.models;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A Gson model of a Face++ detect or analyze response: the faces found, possibly none.
 */
public class FaceDetection {
    @SerializedName("faces")
    @Expose
    private List<Face> faces;

    public List<Face> getFaces() {
        return faces;
    }
}
