/*
 * Binds GenerateActivity's view fields and click handlers by id, and undoes that in unbind. The
 * constructor fills the four view fields and wires imgBack to onBackClick and imgClose to
 * onCloseClick; unbind clears the fields and listeners and may be called only once.
 */
package com.solvenor.faceaging.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvenor.faceaging.wiget.PathView;
import com.solvenor.faceaging.wiget.ScanView;

import facetechstudio.face.reading.R;

public class GenerateActivity_ViewBinding implements Unbinder {
  private GenerateActivity target;

  private View imgBackView;

  private View imgCloseView;

  @UiThread
  public GenerateActivity_ViewBinding(GenerateActivity target) {
    // With no root given, views are looked up from the window's decor view, so the content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GenerateActivity_ViewBinding(final GenerateActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing id or a view of the wrong type throws, and the quoted
    // field or method name goes into the message.
    target.mTvReportGenerating = Utils.findRequiredViewAsType(source, R.id.tvReportGenerating, "field 'mTvReportGenerating'", TextView.class);
    target.mImgFace = Utils.findRequiredViewAsType(source, R.id.imgFace, "field 'mImgFace'", ImageView.class);
    target.mPathView = Utils.findRequiredViewAsType(source, R.id.pathView, "field 'mPathView'", PathView.class);
    target.mScanView = Utils.findRequiredViewAsType(source, R.id.scanView, "field 'mScanView'", ScanView.class);
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'onBackClick'");
    imgBackView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap calls the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgClose, "method 'onCloseClick'");
    imgCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GenerateActivity target = this.target;
    // A second call throws, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvReportGenerating = null;
    target.mImgFace = null;
    target.mPathView = null;
    target.mScanView = null;

    imgBackView.setOnClickListener(null);
    imgBackView = null;
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
  }
}
