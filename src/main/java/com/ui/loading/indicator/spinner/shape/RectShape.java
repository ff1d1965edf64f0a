/*
 * Fills the whole draw bounds with the shared paint as a rectangle.
 */
package com.ui.loading.indicator.spinner.shape;

import android.graphics.Canvas;

/** A filled rectangle over the draw bounds. */
public abstract class RectShape extends AnimatedShape {

    @Override
    protected void drawShape(Canvas canvas) {
        canvas.drawRect(getDrawBounds(), paint);
    }
}
