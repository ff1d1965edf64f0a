/*
 * Draws five vertical bars in a square, each pulsing in height with a 100 ms step between
 * neighbours, so the pulse travels from left to right. createChildren builds the bars with their
 * delays, onBoundsChange spaces them evenly across the square, and each bar's animator scales only
 * its height.
 */
package com.ui.loading.indicator.spinner.style;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Build;

import com.ui.loading.indicator.spinner.animation.ShapeAnimatorBuilder;
import com.ui.loading.indicator.spinner.shape.AnimatedShape;
import com.ui.loading.indicator.spinner.shape.RectShape;
import com.ui.loading.indicator.spinner.shape.ShapeGroup;

public class FiveBarScaleIndicator extends ShapeGroup {
    @Override
    public AnimatedShape[] createChildren() {
        FadeBar[] fadeBars = new FadeBar[5];
        for (int i = 0; i < fadeBars.length; i++) {
            fadeBars[i] = new FadeBar();
            // Both branches give a 100 ms step between bars. From Android N the delays run from
            // 600 ms (i=0) to 1000 ms (i=4); on earlier versions they run from -1200 to -800 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fadeBars[i].setAnimationDelay(i * 100 + 600);
            } else {
                fadeBars[i].setAnimationDelay(i * 100 - 1200);
            }
        }
        return fadeBars;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        bounds = clipSquare(bounds);
        // Example: a 100-px square gives partWidth 100/5 = 20 and barWidth 100/5*3/5 = 12. Bar i
        // spans from left+20i+4 to left+20i+16, which leaves 4 px on each side within its slot.
        int partWidth = bounds.width() / getChildCount();
        int barWidth = bounds.width() / 5 * 3 / 5;
        for (int i = 0; i < getChildCount(); i++) {
            AnimatedShape animatorLayer = getChildAt(i);
            int leftX = bounds.left + i * partWidth + partWidth / 5;
            int rightX = leftX + barWidth;
            animatorLayer.setDrawBounds(leftX, bounds.top, rightX, bounds.bottom);
        }
    }

    private class FadeBar extends RectShape {
        FadeBar() {
            // Bars start at 40% height, matching the animator's resting value, so they don't jump
            // when the animation begins.
            setScaleY(0.4f);
        }

        @Override
        public ValueAnimator createAnimator() {
            // Over 1200 ms the bar grows from 0.4 to full height in the first 240 ms, falls back
            // to 0.4 by 480 ms and rests there for the last 720 ms.
            float[] fractions = new float[]{0f, 0.2f, 0.4f, 1f};
            return new ShapeAnimatorBuilder(this)
                    .scaleY(fractions, 0.4f, 1f, 0.4f, 0.4f)
                    .duration(1200)
                    .easeInOut(fractions)
                    .build();
        }
    }
}
