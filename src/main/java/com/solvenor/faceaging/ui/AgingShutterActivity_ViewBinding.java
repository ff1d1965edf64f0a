/*
 * Connects the activity's btnCamera and btnGallery views to onCameraClick and onGalleryClick
 * through debouncing click listeners; unbind removes both listeners and drops the references.
 */
package com.solvenor.faceaging.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import facetechstudio.face.reading.R;

public class AgingShutterActivity_ViewBinding implements Unbinder {
    private AgingShutterActivity target;

    private View btnCameraView;
    private View btnGalleryView;

    @UiThread
    public AgingShutterActivity_ViewBinding(AgingShutterActivity target) {
        // Uses the window's decor view as the root, so both buttons must be inside the activity's
        // content.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AgingShutterActivity_ViewBinding(final AgingShutterActivity target, View source) {
        this.target = target;

        View view;
        // The string names the bound method and appears in the exception thrown when the view is
        // missing.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.btnCamera, "method 'onCameraClick'");
        btnCameraView = view;
        // The debouncing listener ignores further clicks until the main thread's next pass, so one
        // quick double tap cannot send two permission requests.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCameraClick();
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.btnGallery, "method 'onGalleryClick'");
        btnGalleryView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGalleryClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind throws, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Removing the listeners stops the views from holding the activity through them.
        btnCameraView.setOnClickListener(null);
        btnCameraView = null;
        btnGalleryView.setOnClickListener(null);
        btnGalleryView = null;
    }
}
