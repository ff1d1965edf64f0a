/*
 * Composes child shapes into one drawable. The constructor builds the children and makes the group
 * their callback. Bounds changes, start and stop pass to every child, and the children draw inside
 * the group's own transform. Invalidation and scheduling requests from the children are forwarded
 * as the group's own.
 */
package com.ui.loading.indicator.spinner.shape;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** A shape made of child shapes, each with its own animator; the group draws and runs them all. */
public abstract class ShapeGroup extends AnimatedShape implements Drawable.Callback {

    private final AnimatedShape[] children;

    public ShapeGroup() {
        // createChildren runs during the base constructor, before any subclass field initialisers,
        // so it must not rely on them.
        children = createChildren();
        onChildrenCreated(children);
    }

    public abstract AnimatedShape[] createChildren();

    public void onChildrenCreated(AnimatedShape... children) {
        for (AnimatedShape child : children) {
            // Without this callback, a child's invalidateSelf would not redraw the group.
            child.setCallback(this);
        }
    }

    public int getChildCount() {
        return children.length;
    }

    public AnimatedShape getChildAt(int index) {
        return children[index];
    }

    /** The group has no animation of its own. */
    @Override
    public ValueAnimator createAnimator() {
        return null;
    }

    @Override
    protected void drawShape(Canvas canvas) {
        for (AnimatedShape child : children) {
            // Called from AnimatedShape.draw, so the group's scale, rotation and translation apply
            // on top of each child's own.
            child.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        for (AnimatedShape child : children) {
            child.setBounds(bounds);
        }
    }

    @Override
    public void start() {
        // The group's own animator is null, so only the children actually run.
        super.start();
        for (AnimatedShape child : children) {
            child.start();
        }
    }

    @Override
    public void stop() {
        super.stop();
        for (AnimatedShape child : children) {
            child.stop();
        }
    }

    @Override
    public boolean isRunning() {
        for (AnimatedShape child : children) {
            if (child.isRunning()) {
                return true;
            }
        }
        return super.isRunning();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
