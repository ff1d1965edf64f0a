/*
 * Binds ResultBabyActivity's layout. It stores seven views into the activity's fields and attaches
 * debounced listeners to six views that forward to the activity's click handlers. Each gender
 * toggle is both a field and a click target, so it is looked up once, cast for the field, and also
 * remembered for unbind. unbind may run once; it nulls every bound field on the activity and
 * removes every listener.
 */
package com.solvenor.faceaging.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import facetechstudio.face.reading.R;

public class ResultBabyActivity_ViewBinding implements Unbinder {
	/**
	 * Non-null while bound; the first unbind nulls it so a second one throws.
	 */
	private ResultBabyActivity target;

	/**
	 * Click-target views kept only so unbind can detach their listeners.
	 */
	private View maleView;

	private View femaleView;

	private View homeView;

	private View saveView;

	private View switchView;

	private View shareView;

	@UiThread
	public ResultBabyActivity_ViewBinding(ResultBabyActivity target) {
		// Searching from the decor view covers the content view, which must be set before binding.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public ResultBabyActivity_ViewBinding(final ResultBabyActivity target, View source) {
		this.target = target;

		View view;
		target.mImgMom = Utils.findRequiredViewAsType(source, R.id.imgMom, "field 'mImgMom'", CircleImageView.class);
		target.mImgDad = Utils.findRequiredViewAsType(source, R.id.imgDad, "field 'mImgDad'", CircleImageView.class);
		target.mImgChild = Utils.findRequiredViewAsType(source, R.id.imgChild, "field 'mImgChild'", ImageView.class);
		// A single lookup serves both the field and the listener, and the description names both
		// so a missing id reports everything that depended on it.
		view = Utils.findRequiredView(source, R.id.imgGenderMale, "field 'mImgMale' and method 'onSonClick'");
		// castView throws if the view found under this id is not an ImageView.
		target.mImgMale = Utils.castView(view, R.id.imgGenderMale, "field 'mImgMale'", ImageView.class);
		maleView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onSonClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.imgGenderFemale, "field 'mImgFemale' and method 'onDaughterClick'");
		target.mImgFemale = Utils.castView(view, R.id.imgGenderFemale, "field 'mImgFemale'", ImageView.class);
		femaleView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onDaughterClick();
			}
		});
		// These two views are bound as fields only; no click handler is attached to them.
		target.mTvChild = Utils.findRequiredViewAsType(source, R.id.tvChild, "field 'mTvChild'", TextView.class);
		target.layout_main = Utils.findRequiredViewAsType(source, R.id.layout_main, "field 'layout_main'", ConstraintLayout.class);
		view = Utils.findRequiredView(source, R.id.imgHome, "method 'onHomeClick'");
		homeView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onHomeClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.tvSave, "method 'onSaveClick'");
		saveView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onSaveClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.imgSwitch, "method 'onSwitch'");
		switchView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onSwitch();
			}
		});
		view = Utils.findRequiredView(source, R.id.tvShare, "method 'onShareClick'");
		shareView = view;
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
		ResultBabyActivity target = this.target;
		// A second unbind ends here because target is nulled just below.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Once these fields are null, the activity's handlers must not run.
		target.mImgMom = null;
		target.mImgDad = null;
		target.mImgChild = null;
		target.mImgMale = null;
		target.mImgFemale = null;
		target.mTvChild = null;
		target.layout_main = null;

		// Removing each listener releases the reference to the activity held by the anonymous
		// listener.
		maleView.setOnClickListener(null);
		maleView = null;
		femaleView.setOnClickListener(null);
		femaleView = null;
		homeView.setOnClickListener(null);
		homeView = null;
		saveView.setOnClickListener(null);
		saveView = null;
		switchView.setOnClickListener(null);
		switchView = null;
		shareView.setOnClickListener(null);
		shareView = null;
	}
}
