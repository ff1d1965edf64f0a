/*
 * Holds one emotion entry as a plain mutable triple: an int icon, the emotion's label and a float
 * value, all set by the constructor and changed afterwards only through the setters.
 */
package com.solvenor.faceaging.models;

public class EmotionData {
    private int icon;
    private String emotion;
    private float value;

    public EmotionData(int icon, String emotion, float value) {
        this.icon = icon;
        this.emotion = emotion;
        this.value = value;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getEmotion() {
        return emotion;
    }

    public void setEmotion(String emotion) {
        this.emotion = emotion;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
