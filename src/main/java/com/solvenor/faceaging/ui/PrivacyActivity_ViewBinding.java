/*
 * Binds PrivacyActivity's WebView into its mWebView field and routes debounced clicks on the back
 * image to onBackClick. unbind, which may run only once, nulls the field and removes the listener.
 */
package com.solvenor.faceaging.ui;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import facetechstudio.face.reading.R;

public class PrivacyActivity_ViewBinding implements Unbinder {
	private PrivacyActivity target;

	private View backView;

	@UiThread
	public PrivacyActivity_ViewBinding(PrivacyActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public PrivacyActivity_ViewBinding(final PrivacyActivity target, View source) {
		this.target = target;

		View view;
		// Throws at bind time if the layout lacks this id or the view found there is not a
		// WebView.
		target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
		view = Utils.findRequiredView(source, R.id.imgBack, "method 'onBackClick'");
		backView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onBackClick();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		PrivacyActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// After unbind the activity's mWebView is null, so any code that runs later must not rely
		// on it.
		target.mWebView = null;

		backView.setOnClickListener(null);
		backView = null;
	}
}
