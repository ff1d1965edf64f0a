/*
 * Draws a filled circle with the shared paint at the draw bounds' centre, so bounds 100 by 60 give
 * a radius of 30.
 */
package com.ui.loading.indicator.spinner.shape;

import android.graphics.Canvas;
import android.graphics.Rect;

/** A filled circle centred in the draw bounds, as wide as their shorter side. */
public abstract class CircleShape extends AnimatedShape {

    @Override
    protected void drawShape(Canvas canvas) {
        Rect bounds = getDrawBounds();
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                Math.min(bounds.width(), bounds.height()) / 2f, paint);
    }
}
