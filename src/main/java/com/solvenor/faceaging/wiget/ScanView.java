/*
 * Compound view that inflates its scan layout into itself, binds two child views through
 * ButterKnife and starts the scan animation on the effect layout as soon as any constructor runs.
 * scheduleLayoutUpdate posts work to the view's queue so the height is read after layout, then
 * sizes the scan image to a fifth of this view's height.
 */
package com.solvenor.faceaging.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import facetechstudio.face.reading.R;

public class ScanView extends ConstraintLayout {
    private static final String TAG = ScanView.class.getName();
    @BindView(R.id.layout_effect)
    ConstraintLayout layout_effect;
    @BindView(R.id.imgScanEffect)
    ImageView imgScanEffect;

    public ScanView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_new_scanview, this);
        ButterKnife.bind(this);
        Animation upDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ani_scan);
        upDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        layout_effect.startAnimation(upDownAnimation);
    }


    public ScanView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void updateLayout(int parentHeigh) {
        Log.d(TAG, "updateLayout: parent height = " + parentHeigh);
        // The cast requires imgScanEffect's parent to be a ConstraintLayout. At 20 percent, a 1000
        // px tall view gives a 200 px image.
        LayoutParams layoutParams = (LayoutParams) imgScanEffect.getLayoutParams();
        layoutParams.height = (int) (parentHeigh * 0.2f);
        imgScanEffect.setLayoutParams(layoutParams);
    }

    private void updateLayoutFromHeight() {
        updateLayout(this.getHeight());
    }

    public void scheduleLayoutUpdate() {
        // Posting defers the read until queued work, including a pending layout, has run; before
        // the first layout getHeight returns 0.
        this.post(this::updateLayoutFromHeight);
    }

}
