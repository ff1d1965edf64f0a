/*
 * Flips a rectangle shape in 3D over a 1200 ms eased cycle: 180 degrees about the X axis in the
 * first half, then 180 degrees about the Y axis in the second half.
 */
package com.ui.loading.indicator.spinner.style;

import android.animation.ValueAnimator;
import android.graphics.Rect;

import com.ui.loading.indicator.spinner.animation.ShapeAnimatorBuilder;
import com.ui.loading.indicator.spinner.shape.RectShape;

public class RotatingCircleIndicator extends RectShape {

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Draws within the result of clipSquare instead of the raw bounds; the superclass method
        // is not called.
        setDrawBounds(clipSquare(bounds));
    }

    @Override
    public ValueAnimator createAnimator() {
        float[] fractions = new float[]{0f, 0.5f, 1f};
        return new ShapeAnimatorBuilder(this)
                .rotateX(fractions, 0, -180, -180)
                .rotateY(fractions, 0, 0, -180)
                .duration(1200)
                .easeInOut(fractions)
                .build();
    }
}
