/*
 * Connects DetectFragment to its layout: the constructor looks up each bound view by id inside
 * source, assigns it to the fragment's field and sets click listeners that call the fragment's
 * age, save and share handlers. unbind undoes this, nulling the fields and removing the listeners,
 * and can succeed only once per binding.
 */
package com.solvenor.faceaging.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvenor.faceaging.wiget.ControlLayout;
import com.solvenor.faceaging.wiget.ScanView;

import facetechstudio.face.reading.R;

public class DetectFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, so a second unbind throws.
   */
  private DetectFragment target;

  /**
   * The clicked views are kept here only so unbind can remove their listeners.
   */
  private View viewtvYear20;

  private View viewtvYear40;

  private View viewtvYear60;

  private View viewtvYear80;
  
  private View viewsaveButton;
  
  private View viewshareButton;

  @UiThread
  public DetectFragment_ViewBinding(final DetectFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is absent from source, naming the field or method in
    // its message.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.imgOld = Utils.findRequiredViewAsType(source, R.id.imgOld, "field 'imgOld'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tvYear20, "field 'tvYear20' and method 'onNowClick'");
    target.tvYear20 = Utils.castView(view, R.id.tvYear20, "field 'tvYear20'", TextView.class);
    viewtvYear20 = view;
    // Butter Knife's debouncing listener drops a repeat click that arrives before the first one's
    // reset has run, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvYear40, "field 'tvYear40' and method 'on40Click'");
    target.tvYear40 = Utils.castView(view, R.id.tvYear40, "field 'tvYear40'", TextView.class);
    viewtvYear40 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.on40Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvYear60, "field 'tvYear60' and method 'on60Click'");
    target.tvYear60 = Utils.castView(view, R.id.tvYear60, "field 'tvYear60'", TextView.class);
    viewtvYear60 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.on60Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvYear80, "field 'tvYear80' and method 'on80Click'");
    target.tvYear80 = Utils.castView(view, R.id.tvYear80, "field 'tvYear80'", TextView.class);
    viewtvYear80 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.on80Click();
      }
    });
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.scanView = Utils.findRequiredViewAsType(source, R.id.scanView, "field 'scanView'", ScanView.class);
    target.ln_control = Utils.findRequiredViewAsType(source, R.id.ln_control, "field 'ln_control'", ControlLayout.class);
    // Save and share have no fragment field; only their listeners are bound.
    view = Utils.findRequiredView(source, R.id.btnSave, "method 'onSaveClick'");
    viewsaveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShare, "method 'onShareClick'");
    viewshareButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DetectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the fragment's references to the old view tree.
    target.imageView = null;
    target.imgOld = null;
    target.tvYear20 = null;
    target.tvYear40 = null;
    target.tvYear60 = null;
    target.tvYear80 = null;
    target.tvTime = null;
    target.scanView = null;
    target.ln_control = null;

    viewtvYear20.setOnClickListener(null);
    viewtvYear20 = null;
    viewtvYear40.setOnClickListener(null);
    viewtvYear40 = null;
    viewtvYear60.setOnClickListener(null);
    viewtvYear60 = null;
    viewtvYear80.setOnClickListener(null);
    viewtvYear80 = null;
    viewsaveButton.setOnClickListener(null);
    viewsaveButton = null;
    viewshareButton.setOnClickListener(null);
    viewshareButton = null;

  }
}
