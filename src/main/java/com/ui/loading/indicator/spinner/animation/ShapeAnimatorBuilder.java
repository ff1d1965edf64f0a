/*
 * Collects keyframe tracks for an AnimatedShape and turns them into one endless ValueAnimator.
 * Each property call stores its setter, fractions and values at the same index of three parallel
 * lists. On every update of the linear 0-to-1 animator, build shifts the time by the start offset,
 * wraps it into one cycle and eases it. It then sets each property from its own keyframes and
 * invalidates the shape. Each fractions array must ascend, hold at least two entries and match its
 * values array in length.
 */
package com.ui.loading.indicator.spinner.animation;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.ui.loading.indicator.spinner.shape.AnimatedShape;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a repeating animator that sets a shape's properties from keyframes: at each given
 * fraction of the cycle a property has the given value, and in between it moves linearly, or
 * eased in and out between the fractions given to {@link #easeInOut}.
 */
public class ShapeAnimatorBuilder {

    /**
     * A method reference to one AnimatedShape setter, so a single loop drives every property.
     */
    private interface Setter {
        void set(AnimatedShape shape, float value);
    }

    private final AnimatedShape shape;
    /**
     * Parallel lists: index i of each list describes the same property track.
     */
    private final List<Setter> setters = new ArrayList<>();
    private final List<float[]> keyFractions = new ArrayList<>();
    private final List<float[]> keyValues = new ArrayList<>();
    private float[] easeFractions;
    private long duration = 1000;
    private int startFrame;

    public ShapeAnimatorBuilder(AnimatedShape shape) {
        this.shape = shape;
    }

    public ShapeAnimatorBuilder scale(float[] fractions, float... values) {
        return add(AnimatedShape::setScale, fractions, values);
    }

    public ShapeAnimatorBuilder scaleY(float[] fractions, float... values) {
        return add(AnimatedShape::setScaleY, fractions, values);
    }

    public ShapeAnimatorBuilder rotate(float[] fractions, float... values) {
        return add(AnimatedShape::setRotate, fractions, values);
    }

    public ShapeAnimatorBuilder rotateX(float[] fractions, float... values) {
        return add(AnimatedShape::setRotateX, fractions, values);
    }

    public ShapeAnimatorBuilder rotateY(float[] fractions, float... values) {
        return add(AnimatedShape::setRotateY, fractions, values);
    }

    public ShapeAnimatorBuilder translateXFraction(float[] fractions, float... values) {
        return add(AnimatedShape::setTranslateXFraction, fractions, values);
    }

    public ShapeAnimatorBuilder translateYFraction(float[] fractions, float... values) {
        return add(AnimatedShape::setTranslateYFraction, fractions, values);
    }

    /**
     * The arrays are stored as given, not copied, so changing them later changes the animation.
     */
    private ShapeAnimatorBuilder add(Setter setter, float[] fractions, float[] values) {
        setters.add(setter);
        keyFractions.add(fractions);
        keyValues.add(values);
        return this;
    }

    public ShapeAnimatorBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    public ShapeAnimatorBuilder easeInOut(float... fractions) {
        this.easeFractions = fractions;
        return this;
    }

    /** The cycle begins at this keyframe (an index into the fractions) and not at the first. */
    public ShapeAnimatorBuilder startFrame(int startFrame) {
        this.startFrame = startFrame;
        return this;
    }

    /**
     * The shape's positive delay holds the animator back; a negative one, like the start frame,
     * moves where the cycle begins.
     */
    public ValueAnimator build() {
        int delay = shape.getAnimationDelay();
        // The start comes from the first track only. Fractions {0, 0.5, 1} with startFrame 1 give
        // 0.5, so the cycle opens on the middle keyframe. With no tracks, the start is 0.
        float start = keyFractions.isEmpty() ? 0f : keyFractions.get(0)[startFrame];
        // A negative delay becomes a fraction of the cycle, so a delay of -250 with a duration of
        // 1000 adds 0.25. A positive delay adds nothing here and goes to the start delay instead.
        float offset = start + Math.max(0, -delay) / (float) duration;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setStartDelay(Math.max(0, delay));
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            float t = (float) animation.getAnimatedValue() + offset;
            // Wraps values past 1 back into the cycle, so 0.8 plus an offset of 0.5 gives 0.3.
            // Easing is applied once here, so all tracks share it.
            t = ease(t - (float) Math.floor(t));
            for (int i = 0; i < setters.size(); i++) {
                setters.get(i).set(shape, valueAt(keyFractions.get(i), keyValues.get(i), t));
            }
            shape.invalidateSelf();
        });
        return animator;
    }

    private float ease(float t) {
        if (easeFractions == null) {
            return t;
        }
        // Cosine easing within the ease span that holds t keeps the span's ends fixed. With spans
        // {0, 0.5, 1} and t of 0.125, u is 0.25, the curve gives about 0.146 and the result is
        // about 0.073.
        int i = segment(easeFractions, t);
        float from = easeFractions[i];
        float to = easeFractions[i + 1];
        double u = (t - from) / (to - from);
        return from + (to - from) * (float) (0.5 - Math.cos(u * Math.PI) / 2);
    }

    private static float valueAt(float[] fractions, float[] values, float t) {
        int i = segment(fractions, t);
        // For example, fractions {0, 0.5, 1}, values {0, 1, 0} and t of 0.75 give segment 1 and u
        // of 0.5, so the value is 0.5.
        float u = (t - fractions[i]) / (fractions[i + 1] - fractions[i]);
        return values[i] + (values[i + 1] - values[i]) * u;
    }

    /** The index of the keyframe that starts the span holding t. */
    private static int segment(float[] fractions, float t) {
        int i = 0;
        // Stops at length - 2, so i + 1 is always a valid index. A t equal to a keyframe stays in
        // the earlier span.
        while (i < fractions.length - 2 && t > fractions[i + 1]) {
            i++;
        }
        return i;
    }
}
