/*
 * Offers a choice between image and video in a borderless dialog and forwards the tapped row to
 * the matching listener supplied by the caller before closing. create inflates the layout once and
 * binds both rows. The caller then sets the two listeners and calls show, which rebinds the same
 * view and builds a fresh AlertDialog each time. There is no cancel listener, so backing out of
 * the dialog calls neither listener.
 */
package com.solvenor.faceaging.wiget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import facetechstudio.face.reading.R;

public class ImageOrVideoDialog {

    //views
    @BindView(R.id.ln_image)
    LinearLayout ln_image;
    @BindView(R.id.ln_video)
    LinearLayout ln_video;


    private static ImageOrVideoDialog instance;
    private AlertDialog.Builder builder;
    private View view;
    private AlertDialog dialog;

    private View.OnClickListener imageClickListener;
    private View.OnClickListener videoClickListener;


    private ImageOrVideoDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }


    public static ImageOrVideoDialog create(Context context) {
        instance = new ImageOrVideoDialog(context);
        instance.inflateView();
        return instance;
    }

    private void inflateView() {
        if (view == null) {
            // The view is inflated without a parent and reused by every later show.
            view = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_image_or_video, null);
            builder.setView(view);
        }
        if (view.getParent() != null) { // detach from a previous parent before reuse
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Fills ln_image and ln_video and routes their taps to onImageClick and onVideoClick.
        ButterKnife.bind(this, view);
    }

    /*Listener*/
    @OnClick(R.id.ln_image)
    void onImageClick() {
        imageClickListener.onClick(ln_image);
        // dialog is set by show, the only path that puts these rows on screen.
        dialog.dismiss();
    }

    @OnClick(R.id.ln_video)
    void onVideoClick() {
        videoClickListener.onClick(ln_video);
        dialog.dismiss();
    }

    /*callback*/
    public ImageOrVideoDialog setImageClickListener(View.OnClickListener listener) {
        this.imageClickListener = listener;
        return instance;
    }

    public ImageOrVideoDialog setVideoClickListener(View.OnClickListener listener) {
        this.videoClickListener = listener;
        return instance;
    }

    public void show() {
        inflateView(); // a second show() takes the view off the previous dialog
        dialog = builder.create();
        // This comes before show because a window feature has to be requested before the dialog
        // installs its content, and it removes the title area.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a transparent window background, only the inflated layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
