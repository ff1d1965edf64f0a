/*
 * Maps one entry of the data json through Gson to a name string and a path string, each null when
 * its key is missing.
 */
package com.solvenor.faceaging.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A Gson model of one file listed in the data json: its file name and the URL to fetch it from.
 */
public class FirebaseObject {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("path")
    @Expose
    private String path;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
