/*
 * Moves two small squares around the edges of a square area, each one turning and changing size
 * along the way over an 1800 ms cycle. The squares are created with start frames 0 and 3. From
 * Android N that start frame is passed to the animator; on earlier versions the second square gets
 * a -900 ms delay instead, which is half of the cycle.
 */
package com.ui.loading.indicator.spinner.style;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Build;

import com.ui.loading.indicator.spinner.animation.ShapeAnimatorBuilder;
import com.ui.loading.indicator.spinner.shape.AnimatedShape;
import com.ui.loading.indicator.spinner.shape.RectShape;
import com.ui.loading.indicator.spinner.shape.ShapeGroup;

public class TwoArcSpinIndicator extends ShapeGroup {
    @Override
    public AnimatedShape[] createChildren() {
        return new AnimatedShape[]{new ArcSpinner(0), new ArcSpinner(3)};
    }

    @Override
    public void onChildrenCreated(AnimatedShape... children) {
        super.onChildrenCreated(children);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            children[1].setAnimationDelay(-900);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Clipped before the super call so that the group itself also receives the square bounds.
        // Each child starts in the top-left cell a quarter of the width and height; example: a
        // 200-px square gives a 50 by 50 px cell.
        bounds = clipSquare(bounds);
        super.onBoundsChange(bounds);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setDrawBounds(bounds.left,
                    bounds.top,
                    bounds.left + bounds.width() / 4,
                    bounds.top + bounds.height() / 4);
        }
    }

    private class ArcSpinner extends RectShape {
        /**
         * Keyframe index given at construction: 0 for the first spinner and 3 for the second.
         */
        int startFrame;

        public ArcSpinner(int startFrame) {
            this.startFrame = startFrame;
        }

        @Override
        public ValueAnimator createAnimator() {
            // Keyframes fall at 0, 450, 900, 918, 1350 and 1800 ms. The translations move the
            // square right, then down, then left, then up, while it rotates a full -360 degrees
            // and shrinks to half size at 450 and 1350 ms.
            float[] fractions = new float[]{0, 0.25f, 0.5f, 0.51f, 0.75f, 1f};
            ShapeAnimatorBuilder indicatorAnimator = new ShapeAnimatorBuilder(this)
                    .rotate(fractions, 0, -90, -179, -180, -270, -360)
                    .translateXFraction(fractions, 0f, 0.75f, 0.75f, 0.75f, 0f, 0f)
                    .translateYFraction(fractions, 0f, 0f, 0.75f, 0.75f, 0.75f, 0f)
                    .scale(fractions, 1f, 0.5f, 1f, 1f, 0.5f, 1f)
                    .duration(1800)
                    .easeInOut(fractions);
            // The start frame is applied only from Android N; earlier versions rely on the -900 ms
            // delay set in onChildrenCreated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                indicatorAnimator.startFrame(startFrame);
            }
            return indicatorAnimator.build();
        }
    }
}
