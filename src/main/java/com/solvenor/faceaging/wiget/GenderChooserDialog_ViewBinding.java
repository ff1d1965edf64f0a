/*
 * Connects a GenderChooserDialog to its inflated layout. It looks up both image views by id,
 * stores them in the dialog's fields and routes their taps to onMaleClick and onFemaleClick.
 * unbind undoes all of this, and only once.
 */
package com.solvenor.faceaging.wiget;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import facetechstudio.face.reading.R;

public class GenderChooserDialog_ViewBinding implements Unbinder {
    private GenderChooserDialog target;

    /**
     * The looked-up views are kept here so unbind can remove their listeners after the dialog's
     * fields are cleared.
     */
    private View view2131230939;
    private View view2131230929;

    @UiThread
    public GenderChooserDialog_ViewBinding(GenderChooserDialog target, View source) {
        this.target = target;
        View view;
        // Throws if the layout lacks this id, and the text names the field and method for that
        // error message.
        view = Utils.findRequiredView(source, R.id.imgMale, "field 'mImgMale' and method 'onMaleClick'");
        target.mImgMale = Utils.castView(view, R.id.imgMale, "field 'mImgMale'", ImageView.class);
        view2131230939 = view;
        // The debouncing listener ignores taps that follow another in quick succession, so a
        // double tap does not call onMaleClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMaleClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.imgFemale, "field 'mImgFemale' and method 'onFemaleClick'");
        target.mImgFemale = Utils.castView(view, R.id.imgFemale, "field 'mImgFemale'", ImageView.class);
        view2131230929 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFemaleClick();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        GenderChooserDialog target = this.target;
        // A second unbind throws instead of clearing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImgMale = null;
        target.mImgFemale = null;

        view2131230939.setOnClickListener(null);
        view2131230939 = null;
        view2131230929.setOnClickListener(null);
        view2131230929 = null;
    }
}
