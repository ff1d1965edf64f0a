/*
 * Checks, under Robolectric, ShapeAnimatorBuilder's rotation animator: where a delayed cycle
 * begins, and that a positive delay holds the shape still. The CircleShape below writes each
 * setRotate into the one-slot rotation array, which both tests read.
 */
package com.ui.loading.indicator.spinner.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.os.Looper;
import android.os.SystemClock;

import com.ui.loading.indicator.spinner.shape.CircleShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShapeAnimatorBuilderTest {

    /**
     * -1 is not a keyframe value, so it marks that setRotate has not run yet.
     */
    private final float[] rotation = {-1f};
    private final CircleShape shape = new CircleShape() {
        @Override
        public void setRotate(float rotate) {
            rotation[0] = rotate;
        }

        @Override
        public ValueAnimator createAnimator() {
            return null;
        }
    };
    private final float[] fractions = {0f, 0.25f, 0.5f, 0.75f, 1f};
    private final float[] values = {0f, 10f, 30f, 60f, 100f};

    // Keyframe rule: at each given fraction the value is the given one, the cycle beginning at the
    // start frame (0.25) moved on by a negative delay (250 of 1000 ms), so at the 0.5 keyframe.
    @Test
    public void keyframesHoldTheirValuesFromStartFrameAndNegativeDelay() {
        // JUnit makes a new instance for each test, so this delay on the shape field stays in this
        // test.
        shape.setAnimationDelay(-250);
        ValueAnimator animator = new ShapeAnimatorBuilder(shape).rotate(fractions, values)
                .duration(1000).easeInOut(fractions).startFrame(1).build();
        for (int i = 0; i < 4; i++) {
            // Play times are 500, 750, 0 and 250 ms. From the half-way start, 0 ms is fraction 0.5
            // (30) and 250 ms is 0.75 (60). 750 ms wraps to 0.25 (10), and 500 ms lands on the
            // wrap, which is read as 0.
            animator.setCurrentPlayTime((i + 2) % 4 * 250);
            assertEquals(values[i], rotation[0], 1e-3f);
        }
    }

    // A positive delay holds the shape as it is until the delay has passed.
    @Test
    public void positiveDelayHoldsTheShapeUntilItPasses() {
        shape.setAnimationDelay(500);
        ValueAnimator animator = new ShapeAnimatorBuilder(shape).rotate(fractions, values)
                .duration(1000).build();
        animator.start();
        runFrames(400);
        // Still -1 after 400 of the 500 ms delay.
        assertEquals(-1f, rotation[0], 0f);
        runFrames(200);
        assertNotEquals(-1f, rotation[0], 0f);
    }

    // Runs the main looper's animation frames, each moving the clock one frame on, for this long.
    private static void runFrames(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
