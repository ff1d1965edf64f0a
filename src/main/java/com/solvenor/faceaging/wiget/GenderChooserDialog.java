/*
 * Shows a dialog with a male and a female image, hands the tapped image view to a listener
 * supplied by the caller, then closes itself. The caller builds it with create, which inflates the
 * layout once and binds the two images and their click handlers. The caller then sets the
 * listeners and calls show. Each show rebinds the same view, builds a fresh AlertDialog from the
 * shared builder and attaches whatever cancel listener is set at that moment.
 */
package com.solvenor.faceaging.wiget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import facetechstudio.face.reading.R;

public class GenderChooserDialog {

    //views
    @BindView(R.id.imgFemale)
    ImageView mImgFemale;
    @BindView(R.id.imgMale)
    ImageView mImgMale;


    /**
     * Set by every create call, and the setters return this field.
     */
    private static GenderChooserDialog instance;
    private AlertDialog.Builder builder;
    private View view;
    private AlertDialog dialog;

    private View.OnClickListener maleClickListener;
    private View.OnClickListener femaleClickListener;
    private DialogInterface.OnCancelListener cancelListener;


    private GenderChooserDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }


    public static GenderChooserDialog create(Context context) {
        instance = new GenderChooserDialog(context);
        instance.inflateView();
        return instance;
    }

    private void inflateView() {
        if (view == null) {
            // The view is inflated without a parent so the builder can own it, and later shows
            // reuse this one view instead of inflating again.
            view = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_gender_chooser, null);
            builder.setView(view);
        }
        if (view.getParent() != null) { // detach from a previous parent before reuse
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Fills mImgMale and mImgFemale and routes their taps to onMaleClick and onFemaleClick,
        // and this runs again on every show.
        ButterKnife.bind(this, view);
    }

    /*Listener*/
    @OnClick(R.id.imgMale)
    void onMaleClick() {
        maleClickListener.onClick(mImgMale);
        // dialog was assigned by show, the only path that puts this image on screen, and
        // dismissing here does not fire the cancel listener.
        dialog.dismiss();
    }

    @OnClick(R.id.imgFemale)
    void onFemaleClick() {
        femaleClickListener.onClick(mImgFemale);
        dialog.dismiss();
    }

    /*callback*/
    public GenderChooserDialog setMaleClickListener(View.OnClickListener maleClickListener) {
        this.maleClickListener = maleClickListener;
        return instance;
    }

    public GenderChooserDialog setFemaleClickListener(View.OnClickListener femaleClickListener) {
        this.femaleClickListener = femaleClickListener;
        return instance;
    }

    public GenderChooserDialog setCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
        return instance;
    }

    public void show() {
        inflateView(); // a second show() takes the view off the previous dialog
        dialog = builder.create();
        // The listener is read at show time, so one set later takes effect only from the next
        // show. It runs on a back press or an outside tap, not after an image tap.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
    }

}
