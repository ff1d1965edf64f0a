/*
 * Connects ResultGenderActivity to its layout: it looks up three views into the activity's fields
 * and wires four clickable views to its handler methods. Each clicked view is also kept in a
 * field, so that unbind can remove its listener and drop the reference.
 */
package com.solvenor.faceaging.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvenor.faceaging.wiget.AvatarView;

import facetechstudio.face.reading.R;

public class ResultGenderActivity_ViewBinding implements Unbinder {
  private ResultGenderActivity target;

  /**
   * Holds the imgHome view for unbind; the next three fields do the same for the save, share and
   * switch views, in that order.
   */
  private View view2131230937;

  private View view2131231175;

  private View view2131231176;

  private View view2131230952;

  @UiThread
  public ResultGenderActivity_ViewBinding(ResultGenderActivity target) {
    // When only the activity is given, the lookup starts at the window's decor view, the root of
    // the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResultGenderActivity_ViewBinding(final ResultGenderActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is missing or the view has another type, and it names the
    // field from this string in the message.
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatarView, "field 'avatarView'", AvatarView.class);
    target.mImgResult = Utils.findRequiredViewAsType(source, R.id.imgResult, "field 'mImgResult'", ImageView.class);
    target.mImgGenderIcon = Utils.findRequiredViewAsType(source, R.id.imgGenderIcon, "field 'mImgGenderIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.imgHome, "method 'onHomeClick'");
    view2131230937 = view;
    // The debouncing listener drops a repeat tap that arrives before the previous one has been
    // handled, so a double tap does not start two actions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHomeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSave, "method 'onSaveClick'");
    view2131231175 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvShare, "method 'onShareClick'");
    view2131231176 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgSwitch, "method 'onSwitchClick'");
    view2131230952 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ResultGenderActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields and listeners releases the links between the activity and its views.
    target.avatarView = null;
    target.mImgResult = null;
    target.mImgGenderIcon = null;

    view2131230937.setOnClickListener(null);
    view2131230937 = null;
    view2131231175.setOnClickListener(null);
    view2131231175 = null;
    view2131231176.setOnClickListener(null);
    view2131231176 = null;
    view2131230952.setOnClickListener(null);
    view2131230952 = null;
  }
}
