/*
 * Wires BeautifulAnalysisActivity's views to its fields and its three image buttons to its click
 * handlers. The constructor looks each id up in a source view, casts it to the field's type and
 * stores it on the target. It wraps onHomeClick, onSaveClick and onShareClick in debouncing click
 * listeners. unbind reverses all of this, clearing the fields and listeners, and can run only once
 * per binding.
 */
package com.solvenor.faceaging.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvenor.faceaging.wiget.CircularProgressBar;
import com.solvenor.faceaging.wiget.ControlLayout;
import com.solvenor.faceaging.wiget.IndexView;
import com.solvenor.faceaging.wiget.LandmarkView;
import com.solvenor.faceaging.wiget.ScanView;

import de.hdodenhof.circleimageview.CircleImageView;

import facetechstudio.face.reading.R;

public class BeautifulAnalysisActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value is how a second unbind call is
   * detected.
   */
  private BeautifulAnalysisActivity target;

  /**
   * Kept only so unbind can detach this view's click listener; the save and share fields below
   * serve the same purpose.
   */
  private View imgHomeView;

  private View imgSaveView;

  private View imgShareView;

  @UiThread
  public BeautifulAnalysisActivity_ViewBinding(BeautifulAnalysisActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BeautifulAnalysisActivity_ViewBinding(final BeautifulAnalysisActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has a different type; the
    // quoted text names the field in that error.
    target.mCircularProgressBar = Utils.findRequiredViewAsType(source, R.id.circularProgressBar, "field 'mCircularProgressBar'", CircularProgressBar.class);
    target.clMain = Utils.findRequiredViewAsType(source, R.id.clMain, "field 'clMain'", ConstraintLayout.class);
    target.ln_control = Utils.findRequiredViewAsType(source, R.id.ln_control, "field 'ln_control'", ControlLayout.class);
    target.mTvBeautyIndex = Utils.findRequiredViewAsType(source, R.id.tvBeautyIndex, "field 'mTvBeautyIndex'", TextView.class);
    target.mTvIndex = Utils.findRequiredViewAsType(source, R.id.tvIndex, "field 'mTvIndex'", TextView.class);
    target.mLandmarkView = Utils.findRequiredViewAsType(source, R.id.landmarkView, "field 'mLandmarkView'", LandmarkView.class);
    target.mScanView = Utils.findRequiredViewAsType(source, R.id.scanView, "field 'mScanView'", ScanView.class);
    target.mTvSkinPercent = Utils.findRequiredViewAsType(source, R.id.tvSkinPercent, "field 'mTvSkinPercent'", TextView.class);
    target.mIndexSkin = Utils.findRequiredViewAsType(source, R.id.indexSkin, "field 'mIndexSkin'", IndexView.class);
    target.mTvExpressionPercent = Utils.findRequiredViewAsType(source, R.id.tvExpressionPercent, "field 'mTvExpressionPercent'", TextView.class);
    target.mIndexExpression = Utils.findRequiredViewAsType(source, R.id.indexExpression, "field 'mIndexExpression'", IndexView.class);
    target.mIndexHealth = Utils.findRequiredViewAsType(source, R.id.indexHealth, "field 'mIndexHealth'", IndexView.class);
    target.mIndexLove = Utils.findRequiredViewAsType(source, R.id.indexLove, "field 'mIndexLove'", IndexView.class);
    target.mIndexWork = Utils.findRequiredViewAsType(source, R.id.indexWork, "field 'mIndexWork'", IndexView.class);
    target.mIndexFortune = Utils.findRequiredViewAsType(source, R.id.indexFortune, "field 'mIndexFortune'", IndexView.class);
    target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'mRatingBar'", RatingBar.class);
    target.mTvExpression = Utils.findRequiredViewAsType(source, R.id.tvExpression, "field 'mTvExpression'", TextView.class);
    target.mImgExpressionIcon = Utils.findRequiredViewAsType(source, R.id.imgExpressionIcon, "field 'mImgExpressionIcon'", ImageView.class);
    target.mCircleAvatar = Utils.findRequiredViewAsType(source, R.id.circleAvatar, "field 'mCircleAvatar'", CircleImageView.class);
    target.mImgCircle = Utils.findRequiredViewAsType(source, R.id.imgCircle, "field 'mImgCircle'", ImageView.class);
    target.mImgBg = Utils.findRequiredViewAsType(source, R.id.imgBg, "field 'mImgBg'", ImageView.class);
    // Only the plain View is needed here, since just a click listener is attached; the quoted text
    // names the handler method for the missing-view error.
    view = Utils.findRequiredView(source, R.id.imgHome, "method 'onHomeClick'");
    imgHomeView = view;
    // DebouncingOnClickListener filters repeated clicks arriving in quick succession, so a fast
    // double tap does not call onHomeClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHomeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgSave, "method 'onSaveClick'");
    imgSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgShare, "method 'onShareClick'");
    imgShareView = view;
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
    // The target is copied to a local before the field is cleared, so the views can still be
    // reached after this.target is nulled.
    BeautifulAnalysisActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each bound field drops the activity's references to the views, so the views are not
    // held past this point through these fields.
    target.mCircularProgressBar = null;
    target.clMain = null;
    target.ln_control = null;
    target.mTvBeautyIndex = null;
    target.mTvIndex = null;
    target.mLandmarkView = null;
    target.mScanView = null;
    target.mTvSkinPercent = null;
    target.mIndexSkin = null;
    target.mTvExpressionPercent = null;
    target.mIndexExpression = null;
    target.mIndexHealth = null;
    target.mIndexLove = null;
    target.mIndexWork = null;
    target.mIndexFortune = null;
    target.mRatingBar = null;
    target.mTvExpression = null;
    target.mImgExpressionIcon = null;
    target.mCircleAvatar = null;
    target.mImgCircle = null;
    target.mImgBg = null;

    // Each anonymous listener captures the target, so removing it breaks the link from the view
    // back to the activity.
    imgHomeView.setOnClickListener(null);
    imgHomeView = null;
    imgSaveView.setOnClickListener(null);
    imgSaveView = null;
    imgShareView.setOnClickListener(null);
    imgShareView = null;
  }
}
