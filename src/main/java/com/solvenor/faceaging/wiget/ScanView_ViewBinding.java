/*
 * ButterKnife binder for ScanView: the constructor looks up layout_effect and imgScanEffect by id
 * under the source view and assigns them to the target, failing if either is missing or of the
 * wrong type. unbind nulls both fields and drops the target, so a second call throws.
 */
package com.solvenor.faceaging.wiget;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import facetechstudio.face.reading.R;

public class ScanView_ViewBinding implements Unbinder {
  private ScanView target;

  @UiThread
  public ScanView_ViewBinding(ScanView target) {
    this(target, target);
  }

  @UiThread
  public ScanView_ViewBinding(ScanView target, View source) {
    this.target = target;

    target.layout_effect = Utils.findRequiredViewAsType(source, R.id.layout_effect, "field 'layout_effect'", ConstraintLayout.class);
    target.imgScanEffect = Utils.findRequiredViewAsType(source, R.id.imgScanEffect, "field 'imgScanEffect'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_effect = null;
    target.imgScanEffect = null;
  }
}
