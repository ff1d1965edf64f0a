/*
 * Connects a ComparisonActivity to its layout by looking up nine views by id and storing them in
 * the activity's fields, then wiring the home, save and share views to the activity's click
 * methods. The single-argument constructor searches the whole window, so the content view must
 * already be set. unbind() reverses all of this, clearing the fields and click listeners, and may
 * be called only once.
 */
package com.solvenor.faceaging.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvenor.faceaging.wiget.AvatarView;
import com.solvenor.faceaging.wiget.CircularProgressBar;
import com.solvenor.faceaging.wiget.PathView;
import com.solvenor.faceaging.wiget.ScanView;

import facetechstudio.face.reading.R;

public class ComparisonActivity_ViewBinding implements Unbinder {
  private ComparisonActivity target;

  /**
   * The three clickable views are kept only so unbind() can later remove their listeners.
   */
  private View viewTvSave;

  private View viewTvShare;

  private View viewImgHome;

  @UiThread
  public ComparisonActivity_ViewBinding(ComparisonActivity target) {
    // The decor view is the window's root, so every id in the activity's content view can be found
    // from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ComparisonActivity_ViewBinding(final ComparisonActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view is not of the given class; the
    // quoted text names the field in that error.
    target.circularProgressBar = Utils.findRequiredViewAsType(source, R.id.circularProgressBar, "field 'circularProgressBar'", CircularProgressBar.class);
    target.mAvatar1 = Utils.findRequiredViewAsType(source, R.id.avatar1, "field 'mAvatar1'", AvatarView.class);
    target.mAvatar2 = Utils.findRequiredViewAsType(source, R.id.avatar2, "field 'mAvatar2'", AvatarView.class);
    target.mClMain = Utils.findRequiredViewAsType(source, R.id.clMain, "field 'mClMain'", ConstraintLayout.class);
    target.mTvPercent = Utils.findRequiredViewAsType(source, R.id.tvPercent, "field 'mTvPercent'", TextView.class);
    target.mScanView1 = Utils.findRequiredViewAsType(source, R.id.scanView1, "field 'mScanView1'", ScanView.class);
    target.mScanView2 = Utils.findRequiredViewAsType(source, R.id.scanView2, "field 'mScanView2'", ScanView.class);
    target.mPathView1 = Utils.findRequiredViewAsType(source, R.id.pathView1, "field 'mPathView1'", PathView.class);
    target.mPathView2 = Utils.findRequiredViewAsType(source, R.id.pathView2, "field 'mPathView2'", PathView.class);
    // A click target only needs to be a plain View, so no cast is made here.
    view = Utils.findRequiredView(source, R.id.imgHome, "method 'onHomeClick'");
    viewImgHome = view;
    // Butter Knife's debouncing listener ignores rapid repeated clicks, so a quick double tap does
    // not run onHomeClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHomeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSave, "method 'onSaveClick'");
    viewTvSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvShare, "method 'onShareClick'");
    viewTvShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ComparisonActivity target = this.target;
    // Clearing target before anything else makes a second call fail here instead of repeating the
    // work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.circularProgressBar = null;
    target.mAvatar1 = null;
    target.mAvatar2 = null;
    target.mClMain = null;
    target.mTvPercent = null;
    target.mScanView1 = null;
    target.mScanView2 = null;
    target.mPathView1 = null;
    target.mPathView2 = null;

    // The anonymous listeners hold the activity, so removing them keeps the views from holding
    // onto it after unbind.
    viewImgHome.setOnClickListener(null);
    viewImgHome = null;
    viewTvSave.setOnClickListener(null);
    viewTvSave = null;
    viewTvShare.setOnClickListener(null);
    viewTvShare = null;
  }
}
