/*
 * Base of the spinner shapes. Setters store transform values, and draw applies them around the
 * draw bounds' centre before the subclass draws. start lazily creates the subclass's animator and
 * runs it, and visibility changes start and stop that animator. Alpha and colour filter go to the
 * shared paint.
 */
package com.ui.loading.indicator.spinner.shape;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * A drawable shape that its animator moves: scaled, turned and shifted about the centre of its
 * draw bounds, and running while visible.
 */
public abstract class AnimatedShape extends Drawable implements Animatable {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept apart from getBounds: translation is measured on getBounds, while the pivot is this
     * rect's centre.
     */
    private final Rect drawBounds = new Rect();
    private final Matrix matrix = new Matrix();
    /**
     * scale applies to both axes, and scaleY further multiplies the vertical one. scale 2 with
     * scaleY 0.5 draws the shape twice as wide and at its original height.
     */
    private float scale = 1f;
    private float scaleY = 1f;
    /**
     * Rotations are in degrees, and draw turns rotateX and rotateY into radians.
     */
    private float rotate;
    private float rotateX;
    private float rotateY;
    private float translateXFraction;
    private float translateYFraction;
    /**
     * In milliseconds, the unit of the animator's start delay and duration.
     */
    private int animationDelay;
    private ValueAnimator animator;

    public AnimatedShape() {
        paint.setColor(Color.GRAY);
    }

    public abstract ValueAnimator createAnimator();

    /** Draws the untransformed shape in {@link #getDrawBounds()}. */
    protected abstract void drawShape(Canvas canvas);

    @Override
    public void draw(Canvas canvas) {
        // Saved and restored, so the transforms never reach whatever draws after this shape.
        int count = canvas.save();
        // Translate fractions are of the drawable's bounds, the pivot is the draw bounds' centre.
        canvas.translate(translateXFraction * getBounds().width(), translateYFraction * getBounds().height());
        float px = drawBounds.exactCenterX();
        float py = drawBounds.exactCenterY();
        // Canvas calls compose so that the last one acts on the shape first: the X and Y tilt,
        // then the rotation, then the scale, and finally the translation.
        canvas.scale(scale, scale * scaleY, px, py);
        canvas.rotate(rotate, px, py);
        if (rotateX != 0 || rotateY != 0) {
            // Turned about the X then the Y axis and seen straight on.
            double x = Math.toRadians(rotateX);
            double y = Math.toRadians(rotateY);
            // A row-major 3x3 matrix: x takes cos y plus a shear of sin x times sin y, and y takes
            // cos x. rotateY 60 halves the width, and rotateX 180 flips the shape upside down.
            matrix.setValues(new float[]{(float) Math.cos(y), (float) (Math.sin(x) * Math.sin(y)), 0,
                    0, (float) Math.cos(x), 0, 0, 0, 1});
            // Shifting by the pivot before and after makes the tilt act about the centre rather
            // than the canvas origin.
            matrix.preTranslate(-px, -py);
            matrix.postTranslate(px, py);
            canvas.concat(matrix);
        }
        drawShape(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        setDrawBounds(bounds);
    }

    public void setDrawBounds(Rect bounds) {
        setDrawBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public void setDrawBounds(int left, int top, int right, int bottom) {
        drawBounds.set(left, top, right, bottom);
        invalidateSelf();
    }

    protected Rect getDrawBounds() {
        return drawBounds;
    }

    /** The largest square centred in the bounds. */
    protected Rect clipSquare(Rect bounds) {
        // For example, bounds 100 wide and 60 tall at the origin give a side of 60, a left of 20
        // and the rect 20, 0, 80, 60.
        int side = Math.min(bounds.width(), bounds.height());
        int left = bounds.centerX() - side / 2;
        int top = bounds.centerY() - side / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /** A positive delay holds the first frame that long; a negative one starts that far into the cycle. */
    public void setAnimationDelay(int animationDelay) {
        this.animationDelay = animationDelay;
    }

    public int getAnimationDelay() {
        return animationDelay;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setRotateX(float rotateX) {
        this.rotateX = rotateX;
    }

    public void setRotateY(float rotateY) {
        this.rotateY = rotateY;
    }

    public void setTranslateXFraction(float translateXFraction) {
        this.translateXFraction = translateXFraction;
    }

    public void setTranslateYFraction(float translateYFraction) {
        this.translateYFraction = translateYFraction;
    }

    @Override
    public void start() {
        // Created once and then kept. createAnimator may return null, and then nothing runs.
        if (animator == null) {
            animator = createAnimator();
        }
        // isStarted is already true during a start delay, so a second start never restarts the
        // animator.
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator != null) {
            // cancel keeps the animator, so the next start runs the same one again from its
            // beginning.
            animator.cancel();
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isStarted();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        // Hiding always stops the animator. Showing starts it only when visibility actually
        // changed or a restart was asked for.
        if (!visible) {
            stop();
        } else if (changed || restart) {
            start();
        }
        return changed;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
