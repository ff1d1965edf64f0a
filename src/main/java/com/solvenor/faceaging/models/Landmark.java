/*
 * Maps a JSON object of named facial points onto twelve Point fields, one per key given in
 * @SerializedName: eye centers, eyebrow quarters, lower-lip contours, nose points and mouth
 * corners. Gson fills each field from its key; a key absent from the JSON leaves that field null,
 * so callers must check before use. @Expose only matters when the Gson instance is built to skip
 * fields lacking it, and here every field carries it. The getters and setters read and replace the
 * stored references as they are.
 */
package com.solvenor.faceaging.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Landmark {
    /**
     * The annotation string, not the field name, must match the JSON key; a field can be renamed
     * freely, but changing the string breaks the mapping.
     */
    @SerializedName("left_eye_center")
    @Expose
    private Point left_eye_center;
    @SerializedName("right_eye_center")
    @Expose
    private Point right_eye_center;
    @SerializedName("left_eyebrow_upper_left_quarter")
    @Expose
    private Point left_eyebrow_upper_left_quarter;
    @SerializedName("right_eyebrow_upper_right_quarter")
    @Expose
    private Point right_eyebrow_upper_right_quarter;
    @SerializedName("mouth_lower_lip_left_contour2")
    @Expose
    private Point mouth_lower_lip_left_contour2;
    @SerializedName("mouth_lower_lip_right_contour2")
    @Expose
    private Point mouth_lower_lip_right_contour2;

    /**
     * The nose and mouth points follow the same rule: each is filled only when its exact key is
     * present in the JSON.
     */
    @SerializedName("nose_middle_contour")
    @Expose
    private Point nose_middle_contour;

    @SerializedName("nose_bridge1")
    @Expose
    private Point nose_bridge1;

    @SerializedName("nose_left_contour3")
    @Expose
    private Point nose_left_contour3;

    @SerializedName("nose_right_contour3")
    @Expose
    private Point nose_right_contour3;

    @SerializedName("mouth_left_corner")
    @Expose
    private Point mouth_left_corner;

    @SerializedName("mouth_right_corner")
    @Expose
    private Point mouth_right_corner;

    /**
     * The returned Point is the stored instance itself, not a copy, and is null when the key was
     * missing.
     */
    public Point getLeft_eye_center() {
        return left_eye_center;
    }

    public void setLeft_eye_center(Point left_eye_center) {
        this.left_eye_center = left_eye_center;
    }

    public Point getRight_eye_center() {
        return right_eye_center;
    }

    public void setRight_eye_center(Point right_eye_center) {
        this.right_eye_center = right_eye_center;
    }

    public Point getLeft_eyebrow_upper_left_quarter() {
        return left_eyebrow_upper_left_quarter;
    }

    public void setLeft_eyebrow_upper_left_quarter(Point left_eyebrow_upper_left_quarter) {
        this.left_eyebrow_upper_left_quarter = left_eyebrow_upper_left_quarter;
    }

    public Point getRight_eyebrow_upper_right_quarter() {
        return right_eyebrow_upper_right_quarter;
    }

    public void setRight_eyebrow_upper_right_quarter(Point right_eyebrow_upper_right_quarter) {
        this.right_eyebrow_upper_right_quarter = right_eyebrow_upper_right_quarter;
    }

    public Point getMouth_lower_lip_left_contour2() {
        return mouth_lower_lip_left_contour2;
    }

    public void setMouth_lower_lip_left_contour2(Point mouth_lower_lip_left_contour2) {
        this.mouth_lower_lip_left_contour2 = mouth_lower_lip_left_contour2;
    }

    public Point getMouth_lower_lip_right_contour2() {
        return mouth_lower_lip_right_contour2;
    }

    public void setMouth_lower_lip_right_contour2(Point mouth_lower_lip_right_contour2) {
        this.mouth_lower_lip_right_contour2 = mouth_lower_lip_right_contour2;
    }

    public Point getNose_middle_contour() {
        return nose_middle_contour;
    }

    public void setNose_middle_contour(Point nose_middle_contour) {
        this.nose_middle_contour = nose_middle_contour;
    }

    public Point getNose_bridge1() {
        return nose_bridge1;
    }

    public void setNose_bridge1(Point nose_bridge1) {
        this.nose_bridge1 = nose_bridge1;
    }

    public Point getNose_left_contour3() {
        return nose_left_contour3;
    }

    public void setNose_left_contour3(Point nose_left_contour3) {
        this.nose_left_contour3 = nose_left_contour3;
    }

    public Point getNose_right_contour3() {
        return nose_right_contour3;
    }

    public void setNose_right_contour3(Point nose_right_contour3) {
        this.nose_right_contour3 = nose_right_contour3;
    }

    public Point getMouth_left_corner() {
        return mouth_left_corner;
    }

    public void setMouth_left_corner(Point mouth_left_corner) {
        this.mouth_left_corner = mouth_left_corner;
    }

    public Point getMouth_right_corner() {
        return mouth_right_corner;
    }

    public void setMouth_right_corner(Point mouth_right_corner) {
        this.mouth_right_corner = mouth_right_corner;
    }
}
