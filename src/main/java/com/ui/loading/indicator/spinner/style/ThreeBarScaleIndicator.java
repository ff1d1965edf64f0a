/*
 * Draws three circles in a row that grow from nothing and shrink back in turn over a 1400 ms
 * cycle, with a 160 ms offset per circle. The children are created, then given their delays in
 * onChildrenCreated, then placed by onBoundsChange.
 */
package com.ui.loading.indicator.spinner.style;

import android.animation.ValueAnimator;
import android.graphics.Rect;

import com.ui.loading.indicator.spinner.animation.ShapeAnimatorBuilder;
import com.ui.loading.indicator.spinner.shape.AnimatedShape;
import com.ui.loading.indicator.spinner.shape.CircleShape;
import com.ui.loading.indicator.spinner.shape.ShapeGroup;

public class ThreeBarScaleIndicator extends ShapeGroup {
    @Override
    public AnimatedShape[] createChildren() {
        return new AnimatedShape[]{new ScaleBar(), new ScaleBar(), new ScaleBar()};
    }

    @Override
    public void onChildrenCreated(AnimatedShape... children) {
        super.onChildrenCreated(children);
        // Child 0 keeps its existing delay; 160 and 320 ms for the other two make the pulse travel
        // from left to right.
        children[1].setAnimationDelay(160);
        children[2].setAnimationDelay(320);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        bounds = clipSquare(bounds);
        // Example: a 120-px square gives partWidth 15, so each circle is 30 px wide and tall,
        // centred vertically, with left edges 0, 40 and 80 px from the square's left.
        int partWidth = bounds.width() / 8;
        int topY = bounds.centerY() - partWidth;
        int bottomY = bounds.centerY() + partWidth;
        for (int i = 0; i < getChildCount(); i++) {
            int leftX = bounds.width() * i / 3 + bounds.left;
            int rightX = leftX + partWidth * 2;
            getChildAt(i).setDrawBounds(leftX, topY, rightX, bottomY);
        }
    }

    private class ScaleBar extends CircleShape {
        ScaleBar() {
            // Starts fully shrunk, matching the animator's first and last keyframes.
            setScale(0f);
        }

        @Override
        public ValueAnimator createAnimator() {
            // The scale rises from 0 to 1 over the first 560 ms, returns to 0 by 1120 ms and stays
            // hidden for the last 280 ms.
            float[] fractions = new float[]{0f, 0.4f, 0.8f, 1f};
            return new ShapeAnimatorBuilder(this)
                    .scale(fractions, 0f, 1f, 0f, 0f)
                    .duration(1400)
                    .easeInOut(fractions)
                    .build();
        }
    }
}
