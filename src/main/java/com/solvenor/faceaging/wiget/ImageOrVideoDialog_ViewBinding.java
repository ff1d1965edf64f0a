/*
 * Connects an ImageOrVideoDialog to its inflated layout. Both LinearLayout rows are looked up by
 * id, stored in the dialog's fields and given debounced click listeners that call onImageClick and
 * onVideoClick. unbind reverses this.
 */
package com.solvenor.faceaging.wiget;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import facetechstudio.face.reading.R;

public class ImageOrVideoDialog_ViewBinding implements Unbinder {
  private ImageOrVideoDialog target;

  /**
   * Kept so unbind can remove the listeners after the dialog's fields are cleared.
   */
  private View view2131230987;
  private View view2131230991;

  @UiThread
  public ImageOrVideoDialog_ViewBinding(ImageOrVideoDialog target, View source) {
    this.target = target;
    View view;
    // Fails with an exception naming the field and the method if the layout has no such id.
    view = Utils.findRequiredView(source, R.id.ln_image, "field 'ln_image' and method 'onImageClick'");
    target.ln_image = Utils.castView(view, R.id.ln_image, "field 'ln_image'", LinearLayout.class);
    view2131230987 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ln_video, "field 'ln_video' and method 'onVideoClick'");
    target.ln_video = Utils.castView(view, R.id.ln_video, "field 'ln_video'", LinearLayout.class);
    view2131230991 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoClick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    ImageOrVideoDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a repeat call hits the check above and throws.
    this.target = null;

    target.ln_image = null;
    target.ln_video = null;

    // Removing the listeners stops a later tap from calling into the dialog.
    view2131230987.setOnClickListener(null);
    view2131230987 = null;
    view2131230991.setOnClickListener(null);
    view2131230991 = null;
  }
}
