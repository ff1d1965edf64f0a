/*
 * Wires MainActivity's layout to the activity. The two-argument constructor looks up eight
 * ImageViews by id and stores them in the activity's fields. It then attaches a debounced click
 * listener to seven more views, each forwarding to one handler method on the activity. Those
 * clickable views are kept in private fields so unbind can later detach their listeners. Binding
 * must happen after the activity's content view is set, and unbind may run at most once, after
 * which the activity's image fields are null.
 */
package com.solvenor.faceaging.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import facetechstudio.face.reading.R;

public class MainActivity_ViewBinding implements Unbinder {
	/**
	 * Non-null only between construction and unbind; unbind relies on this to detect a second
	 * call.
	 */
	private MainActivity target;

	/**
	 * Kept only so unbind can remove the listener installed on this view.
	 */
	private View settingsView;

	private View agingView;

	private View babyView;

	private View ethnicityView;

	private View genderView;

	private View beautyAnalysisView;

	private View comparisonView;

	@UiThread
	public MainActivity_ViewBinding(MainActivity target) {
		// Using the window's decor view as the root lets the lookups search the whole activity
		// hierarchy, including the content view set earlier.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public MainActivity_ViewBinding(final MainActivity target, View source) {
		this.target = target;

		View view;
		// Each required lookup throws, with the quoted description in its message, if the id is
		// absent or the view has another type, so a layout change fails at bind time rather than
		// as a later null field.
		target.mImgAging = Utils.findRequiredViewAsType(source, R.id.imgAging, "field 'mImgAging'", ImageView.class);
		target.mImgBaby = Utils.findRequiredViewAsType(source, R.id.imgBaby, "field 'mImgBaby'", ImageView.class);
		target.mImgEthnicity = Utils.findRequiredViewAsType(source, R.id.imgEthnicity, "field 'mImgEthnicity'", ImageView.class);
		target.mImgGender = Utils.findRequiredViewAsType(source, R.id.imgGender, "field 'mImgGender'", ImageView.class);
		target.mImgComparison = Utils.findRequiredViewAsType(source, R.id.imgComparison, "field 'mImgComparison'", ImageView.class);
		target.mImgBeauty = Utils.findRequiredViewAsType(source, R.id.imgBeauty, "field 'mImgBeauty'", ImageView.class);
		target.mImgBg = Utils.findRequiredViewAsType(source, R.id.imgBg, "field 'mImgBg'", ImageView.class);
		target.mImgFg = Utils.findRequiredViewAsType(source, R.id.imgFg, "field 'mImgFg'", ImageView.class);
		// These click targets are looked up as plain Views because only a listener is attached,
		// not a typed field on the activity.
		view = Utils.findRequiredView(source, R.id.imgSettings, "method 'onSettingsClick'");
		settingsView = view;
		// The debouncing base class filters rapid repeat clicks before doClick runs, so a quick
		// double tap does not call the handler twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onSettingsClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.clViewAging, "method 'onAgingClick'");
		agingView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onAgingClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.clViewBaby, "method 'onBabyClick'");
		babyView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onBabyClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.clViewEthnicity, "method 'onEthnicityClick'");
		ethnicityView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onEthnicityClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.clViewGender, "method 'onGenderClick'");
		genderView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onGenderClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.clViewBeautyAnalysis, "method 'onBeautyClick'");
		beautyAnalysisView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onBeautyClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.clViewComparison, "method 'onComparisonClick'");
		comparisonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onComparisonClick();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		MainActivity target = this.target;
		// Nulling target right after this check makes any second unbind fail here instead of
		// clearing fields that are already null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mImgAging = null;
		target.mImgBaby = null;
		target.mImgEthnicity = null;
		target.mImgGender = null;
		target.mImgComparison = null;
		target.mImgBeauty = null;
		target.mImgBg = null;
		target.mImgFg = null;

		// Removing each listener drops the reference to the activity that the anonymous listener
		// holds through its captured target.
		settingsView.setOnClickListener(null);
		settingsView = null;
		agingView.setOnClickListener(null);
		agingView = null;
		babyView.setOnClickListener(null);
		babyView = null;
		ethnicityView.setOnClickListener(null);
		ethnicityView = null;
		genderView.setOnClickListener(null);
		genderView = null;
		beautyAnalysisView.setOnClickListener(null);
		beautyAnalysisView = null;
		comparisonView.setOnClickListener(null);
		comparisonView = null;
	}
}
