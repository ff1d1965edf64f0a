/*
 * Looks up the eight views of BabyPredictActivity by id, stores them in its fields and clears them
 * again on unbind; ButterKnife.bind(this) in onCreate reaches this class by its name.
 */
package com.solvenor.faceaging.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvenor.faceaging.wiget.PathView;
import com.solvenor.faceaging.wiget.ScanView;

import facetechstudio.face.reading.R;

public class BabyPredictActivity_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; null afterwards marks the bindings as cleared.
     */
    private BabyPredictActivity target;

    @UiThread
    public BabyPredictActivity_ViewBinding(BabyPredictActivity target) {
        // Uses the window's decor view as the search root, so views are found anywhere in the
        // content set by setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BabyPredictActivity_ViewBinding(BabyPredictActivity target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException naming the field if the id is absent or the
        // view has another type, so a layout mismatch fails at bind time rather than later.
        target.imgDad = Utils.findRequiredViewAsType(source, R.id.imgDad, "field 'imgDad'", ImageView.class);
        target.imgMom = Utils.findRequiredViewAsType(source, R.id.imgMom, "field 'imgMom'", ImageView.class);
        target.tvMom = Utils.findRequiredViewAsType(source, R.id.tvMomText, "field 'tvMom'", TextView.class);
        target.tvDad = Utils.findRequiredViewAsType(source, R.id.tvDadText, "field 'tvDad'", TextView.class);
        target.mPathDad = Utils.findRequiredViewAsType(source, R.id.pathViewDad, "field 'mPathDad'", PathView.class);
        target.mPathMom = Utils.findRequiredViewAsType(source, R.id.pathViewMom, "field 'mPathMom'", PathView.class);
        target.mScanDad = Utils.findRequiredViewAsType(source, R.id.scanViewDad, "field 'mScanDad'", ScanView.class);
        target.mScanMom = Utils.findRequiredViewAsType(source, R.id.scanViewMom, "field 'mScanMom'", ScanView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BabyPredictActivity target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgDad = null;
        target.imgMom = null;
        target.tvMom = null;
        target.tvDad = null;
        target.mPathDad = null;
        target.mPathMom = null;
        target.mScanDad = null;
        target.mScanMom = null;
    }
}
