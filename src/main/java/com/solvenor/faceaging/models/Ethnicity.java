/*
 * Maps the ethnicity attribute through Gson to its value string, which is null when the key is
 * missing.
 */
package com.solvenor.faceaging.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A Gson model of the ethnicity attribute: WHITE, BLACK, ASIAN or INDIA.
 */
public class Ethnicity {
    @SerializedName("value")
    @Expose
    private String value;

    public String getValue() {
        return value;
    }
}
