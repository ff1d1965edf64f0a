/*
 * Connects EthnicityActivity to its layout for ButterKnife.bind: each annotated field is looked up
 * by id and type in a root view, and the four click views get debouncing listeners that call
 * chooseAnother, onHomeClick, onSaveClick and onShareClick. The click views are kept in fields so
 * that unbind can detach their listeners, null the activity's fields and mark the binding cleared;
 * a second unbind throws.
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

import com.solvenor.faceaging.wiget.EthnicityView;
import com.solvenor.faceaging.wiget.PathView;
import com.solvenor.faceaging.wiget.ScanView;

import de.hdodenhof.circleimageview.CircleImageView;

import facetechstudio.face.reading.R;

public class EthnicityActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private EthnicityActivity target;

    /**
     * Kept only so that unbind can remove the listener; the activity has no field for these views.
     */
    private View imgCircleView;
    private View imgHomeView;
    private View tvSaveView;
    private View tvShareView;

    @UiThread
    public EthnicityActivity_ViewBinding(EthnicityActivity target) {
        // Uses the window's decor view as the root, so any view in the activity's window can be
        // found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EthnicityActivity_ViewBinding(final EthnicityActivity target, View source) {
        this.target = target;

        View view;
        // Fails with the quoted field description if the id is missing or the view is not of the
        // given class.
        target.ethnicityView = Utils.findRequiredViewAsType(source, R.id.ethnicityView, "field 'ethnicityView'", EthnicityView.class);
        target.mTvSpanishPercent = Utils.findRequiredViewAsType(source, R.id.tvSpanishPercent, "field 'mTvSpanishPercent'", TextView.class);
        target.mTvAsianPercent = Utils.findRequiredViewAsType(source, R.id.tvAsianPercent, "field 'mTvAsianPercent'", TextView.class);
        target.mTvItalianPercent = Utils.findRequiredViewAsType(source, R.id.tvItalianPercent, "field 'mTvItalianPercent'", TextView.class);
        target.mTvWhitePercent = Utils.findRequiredViewAsType(source, R.id.tvWhitePercent, "field 'mTvWhitePercent'", TextView.class);
        target.mtvBlackPercent = Utils.findRequiredViewAsType(source, R.id.tvBlackPercent, "field 'mtvBlackPercent'", TextView.class);
        target.mTvOtherPercent = Utils.findRequiredViewAsType(source, R.id.tvOtherPercent, "field 'mTvOtherPercent'", TextView.class);
        target.mImgHeader = Utils.findRequiredViewAsType(source, R.id.imgBgHeader, "field 'mImgHeader'", ImageView.class);
        target.mClMain = Utils.findRequiredViewAsType(source, R.id.clMain, "field 'mClMain'", ConstraintLayout.class);
        target.mScanView = Utils.findRequiredViewAsType(source, R.id.scanView, "field 'mScanView'", ScanView.class);
        target.mCircleAvatar = Utils.findRequiredViewAsType(source, R.id.circleAvatar, "field 'mCircleAvatar'", CircleImageView.class);
        target.mPathView = Utils.findRequiredViewAsType(source, R.id.mPathView, "field 'mPathView'", PathView.class);
        // Click-only views are looked up without a type check, since they are only needed to
        // attach listeners.
        view = Utils.findRequiredView(source, R.id.imgCircle, "method 'chooseAnother'");
        imgCircleView = view;
        // The debouncing listener ignores rapid repeat clicks, so one tap cannot start the camera
        // screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.chooseAnother();
            }
        });
        view = Utils.findRequiredView(source, R.id.imgHome, "method 'onHomeClick'");
        imgHomeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onHomeClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvSave, "method 'onSaveClick'");
        tvSaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSaveClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvShare, "method 'onShareClick'");
        tvShareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShareClick();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        EthnicityActivity target = this.target;
        // Bindings can be cleared once; the state check throws on a second call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to its views after unbinding.
        target.ethnicityView = null;
        target.mTvSpanishPercent = null;
        target.mTvAsianPercent = null;
        target.mTvItalianPercent = null;
        target.mTvWhitePercent = null;
        target.mtvBlackPercent = null;
        target.mTvOtherPercent = null;
        target.mImgHeader = null;
        target.mClMain = null;
        target.mScanView = null;
        target.mCircleAvatar = null;
        target.mPathView = null;

        // Listeners are removed before the view references are dropped, so the views no longer
        // call back into the activity.
        imgCircleView.setOnClickListener(null);
        imgCircleView = null;
        imgHomeView.setOnClickListener(null);
        imgHomeView = null;
        tvSaveView.setOnClickListener(null);
        tvSaveView = null;
        tvShareView.setOnClickListener(null);
        tvShareView = null;
    }
}
