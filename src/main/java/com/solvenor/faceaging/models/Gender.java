/*
 * Holds a gender string read from the JSON key "value"; only setValue lowercases it, so a value
 * Gson writes straight into the field keeps its case when compared with MALE or FEMALE.
 */
package com.solvenor.faceaging.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Gender {
    @SerializedName("value")
    @Expose
    private String value;
    public static final String MALE = "male";
    public static final String FEMALE = "female";

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        // A null argument throws NullPointerException here, since toLowerCase is called on it.
        this.value = value.toLowerCase();
    }
}
