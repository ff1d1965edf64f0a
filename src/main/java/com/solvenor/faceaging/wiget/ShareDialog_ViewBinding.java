/*
 * Connects ShareDialog's annotated fields and click methods to the views in its layout;
 * ButterKnife.bind looks this class up for ShareDialog. The constructor finds each required view
 * by id, casts it to LinearLayout into the dialog's field, keeps the view, and installs a click
 * listener that calls the matching handler. unbind reverses all three and may run only once.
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

public class ShareDialog_ViewBinding implements Unbinder {
  private ShareDialog target;

  private View instaView;
  private View facebookView;
  private View othersView;

  @UiThread
  public ShareDialog_ViewBinding(final ShareDialog target, View source) {
    this.target = target;

    // Fails with an exception naming this field and method if the layout lacks the id.
    View instaViewLayout =
        Utils.findRequiredView(source,
                R.id.ln_share_insta, "field 'ln_share_insta' and method 'onShareInstaClick'");
    target.ln_share_insta = Utils.castView(instaViewLayout,
            R.id.ln_share_insta,
            "field 'ln_share_insta'", LinearLayout.class);
    instaView = instaViewLayout;
    // The debouncing listener suppresses rapid repeated taps, so the handler and its dismiss run
    // once per burst.
    instaViewLayout.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareInstaClick();
      }
    });
    View facebookViewLayout =
        Utils.findRequiredView(source,
                R.id.ln_share_facebook, "field 'ln_share_facebook' and method 'onShareFacebookClick'");
    target.ln_share_facebook = Utils.castView(facebookViewLayout,
            R.id.ln_share_facebook,
            "field 'ln_share_facebook'", LinearLayout.class);
    facebookView = facebookViewLayout;
    facebookViewLayout.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareFacebookClick();
      }
    });
    View othersViewLayout =
        Utils.findRequiredView(source,
                R.id.ln_share_others, "field 'ln_share_other' and method 'onShareOtherClick'");
    target.ln_share_other = Utils.castView(othersViewLayout,
            R.id.ln_share_others,
            "field 'ln_share_other'", LinearLayout.class);
    othersView = othersViewLayout;
    othersViewLayout.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareOtherClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is cleared first, so a second unbind hits the check above and throws. Removing
    // the listeners drops the views' references to the dialog.
    ShareDialog target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.ln_share_insta = null;
    target.ln_share_facebook = null;
    target.ln_share_other = null;

    instaView.setOnClickListener(null);
    instaView = null;
    facebookView.setOnClickListener(null);
    facebookView = null;
    othersView.setOnClickListener(null);
    othersView = null;
  }
}
