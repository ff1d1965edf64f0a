/*
 * Binds ShareActivity to its layout: it fills eleven view fields and attaches click handlers to
 * eight views, and seven of those are also kept as the app text fields used in the not-installed
 * messages. Each clicked view is stored in its own field, so that unbind can later remove its
 * listener. unbind works only once: it clears the target, every bound field and every listener,
 * and throws if it is called again.
 */
package com.solvenor.faceaging.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import facetechstudio.face.reading.R;

public class ShareActivity_ViewBinding implements Unbinder {
  private ShareActivity target;

  /**
   * Holds the facebook view so unbind can clear its listener; the seven fields after it hold
   * twitter, instagram, messenger, wechat, viber, whatsapp and more, in that order.
   */
  private View view2131230871;

  private View view2131231193;

  private View view2131230963;

  private View view2131230998;

  private View view2131231207;

  private View view2131231199;

  private View view2131231208;

  private View view2131231002;

  @UiThread
  public ShareActivity_ViewBinding(ShareActivity target) {
    // The lookup covers the whole window, starting from its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareActivity_ViewBinding(final ShareActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws an exception naming this field when the id is missing or has
    // another type, so a layout mismatch fails at bind time rather than surfacing later as a null.
    target.mImg = Utils.findRequiredViewAsType(source, R.id.img, "field 'mImg'", ImageView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // One lookup serves both the field and the click handler, and the description names both so
    // that an error message points at each use.
    view = Utils.findRequiredView(source, R.id.facebook, "field 'mTvFacebook' and method 'onFacebookClick'");
    // castView checks that the view already found is a TextView before assigning it to the field.
    target.mTvFacebook = Utils.castView(view, R.id.facebook, "field 'mTvFacebook'", TextView.class);
    view2131230871 = view;
    // The debouncing listener drops a repeat tap that comes before the previous one has been
    // handled, so one double tap does not launch two shares.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFacebookClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.twitter, "field 'mTvTwitter' and method 'onTwitterClick'");
    target.mTvTwitter = Utils.castView(view, R.id.twitter, "field 'mTvTwitter'", TextView.class);
    view2131231193 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTwitterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.instagram, "field 'mTvInstagram' and method 'onInstagramClick'");
    target.mTvInstagram = Utils.castView(view, R.id.instagram, "field 'mTvInstagram'", TextView.class);
    view2131230963 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInstagramClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.messenger, "field 'mTvMessenger' and method 'onMessengerClick'");
    target.mTvMessenger = Utils.castView(view, R.id.messenger, "field 'mTvMessenger'", TextView.class);
    view2131230998 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMessengerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.wechat, "field 'mTvWechat' and method 'onWechatClick'");
    target.mTvWechat = Utils.castView(view, R.id.wechat, "field 'mTvWechat'", TextView.class);
    view2131231207 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWechatClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.viber, "field 'mTvViber' and method 'onViberClick'");
    target.mTvViber = Utils.castView(view, R.id.viber, "field 'mTvViber'", TextView.class);
    view2131231199 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViberClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.whatsapp, "field 'mTvWhatsapp' and method 'onWhatsappClick'");
    target.mTvWhatsapp = Utils.castView(view, R.id.whatsapp, "field 'mTvWhatsapp'", TextView.class);
    view2131231208 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWhatsappClick();
      }
    });
    // The two frames get no listener; ShareActivity only toggles their visibility.
    target.mFlAds = Utils.findRequiredViewAsType(source, R.id.flAds, "field 'mFlAds'", FrameLayout.class);
    target.mFlFeedback = Utils.findRequiredViewAsType(source, R.id.flFeedback, "field 'mFlFeedback'", FrameLayout.class);
    // ShareActivity declares no field for the more button, so only its click is wired.
    view = Utils.findRequiredView(source, R.id.more, "method 'onMoreClick'");
    view2131231002 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareActivity target = this.target;
    // Clearing target first makes any later call throw here instead of working on fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the activity's references to its views.
    target.mImg = null;
    target.mToolbar = null;
    target.mTvFacebook = null;
    target.mTvTwitter = null;
    target.mTvInstagram = null;
    target.mTvMessenger = null;
    target.mTvWechat = null;
    target.mTvViber = null;
    target.mTvWhatsapp = null;
    target.mFlAds = null;
    target.mFlFeedback = null;

    // Removing each listener drops the link from the view back to the target that runs through the
    // anonymous listener.
    view2131230871.setOnClickListener(null);
    view2131230871 = null;
    view2131231193.setOnClickListener(null);
    view2131231193 = null;
    view2131230963.setOnClickListener(null);
    view2131230963 = null;
    view2131230998.setOnClickListener(null);
    view2131230998 = null;
    view2131231207.setOnClickListener(null);
    view2131231207 = null;
    view2131231199.setOnClickListener(null);
    view2131231199 = null;
    view2131231208.setOnClickListener(null);
    view2131231208 = null;
    view2131231002.setOnClickListener(null);
    view2131231002 = null;
  }
}
