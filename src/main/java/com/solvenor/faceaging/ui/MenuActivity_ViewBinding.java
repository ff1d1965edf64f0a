/*
 * Connects MenuActivity's seven clickable views to its four handlers. The back image goes to
 * onBackClick. For feedback, terms and privacy, both the icon and the text view forward to the
 * same handler, so tapping either one triggers the action. Each view gets its own debounced
 * listener and is remembered in a field so unbind can detach it. No views are stored into activity
 * fields, and unbind may run once; a second call throws.
 */
package com.solvenor.faceaging.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import facetechstudio.face.reading.R;

public class MenuActivity_ViewBinding implements Unbinder {
	/**
	 * Cleared by unbind and used as the marker that bindings were already released.
	 */
	private MenuActivity target;

	private View backView;

	private View feedbackIconView;

	private View feedbackTextView;

	private View termIconView;

	private View termTextView;

	private View privacyIconView;

	private View privacyTextView;

	@UiThread
	public MenuActivity_ViewBinding(MenuActivity target) {
		// Binding against the decor view searches the whole window, so setContentView must already
		// have run.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public MenuActivity_ViewBinding(final MenuActivity target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.imgBack, "method 'onBackClick'");
		backView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onBackClick();
			}
		});
		// The icon here and the label below both forward to onFeedbackClick; the same
		// icon-plus-label pairing repeats for terms and privacy.
		view = Utils.findRequiredView(source, R.id.imgFeedbackIcon, "method 'onFeedbackClick'");
		feedbackIconView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onFeedbackClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.tvFeedback, "method 'onFeedbackClick'");
		feedbackTextView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onFeedbackClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.imgTermIcon, "method 'onTermClick'");
		termIconView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onTermClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.tvTerm, "method 'onTermClick'");
		termTextView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onTermClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.imgPrivacyIcon, "method 'onPrivacyClick'");
		privacyIconView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onPrivacyClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.tvPrivacy, "method 'onPrivacyClick'");
		privacyTextView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onPrivacyClick();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		MenuActivity target = this.target;
		// A second unbind throws here because the first one nulled target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Removing each listener releases the activity reference held by the anonymous listener.
		backView.setOnClickListener(null);
		backView = null;
		feedbackIconView.setOnClickListener(null);
		feedbackIconView = null;
		feedbackTextView.setOnClickListener(null);
		feedbackTextView = null;
		termIconView.setOnClickListener(null);
		termIconView = null;
		termTextView.setOnClickListener(null);
		termTextView = null;
		privacyIconView.setOnClickListener(null);
		privacyIconView = null;
		privacyTextView.setOnClickListener(null);
		privacyTextView = null;
	}
}
