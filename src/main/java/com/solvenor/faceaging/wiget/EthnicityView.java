/*
 * Draws a six-axis radar chart over a background image scaled to the view height. Each of the six
 * values sets how far a point lies from the center along one axis of a hexagon, with the axes 60°
 * apart. Dots are drawn by rotating the canvas, and the filled and outlined polygon is drawn by
 * computing the same points with sine and cosine. setValue stores the array and triggers a redraw.
 */
package com.solvenor.faceaging.wiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import facetechstudio.face.reading.R;

public class EthnicityView extends View {
    /**
     * Radius in pixels for a value of 0; a value of 1 reaches h/2. For h = 400, a value of 0.5
     * lies 30 + 0.5 × 170 = 115 px from the center.
     */
    private static final float MARGIN = 30;
    private static final Float[] FACTORS = {0.9f, 0.1f, 0.6f, 0.4f, 0.5f, 0.35f};

    /**
     * Needs at least six entries. Going clockwise from the top, the axes use indices 2, 3, 4, 5,
     * 0, 1.
     */
    private float[] values;
    private Paint paint;

    public EthnicityView(Context context) {
        super(context);
        initView();
    }

    public EthnicityView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EthnicityView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Decoded once here; onDraw then rescales this field.
        background = BitmapFactory.decodeResource(getResources(),R.drawable.area);
    }

    /**
     * The array is stored as given, so changing it later and calling invalidate also changes the
     * chart.
     */
    public void setValue(float[] values) {
        this.values = values;
        invalidate();
    }

    private Bitmap background;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Scales the background to the view height while keeping its aspect ratio, then replaces
        // the field with the result. A 300x200 image in a 400 px tall view becomes 600x400 and is
        // centered horizontally on the next line.
        background = Bitmap.createScaledBitmap(background, background.getWidth()*h/background.getHeight(),h,false);
        canvas.drawBitmap(background, w/2 - background.getWidth()/2, 0,null);

        canvas.save();
        // With no values, or fewer than six, only the background is drawn.
        if (values == null || values.length < 6) {
            return;
        }

        paint.setColor(Color.parseColor("#48B403"));
        paint.setStyle(Paint.Style.FILL);

        // One point per hexagon axis, rotating 60 degrees around the center
        canvas.drawCircle(w/2, h/2 - MARGIN - values[2] * (h/2 - MARGIN),4, paint);
        canvas.rotate(60, w/2, h/2);
        canvas.drawCircle(w/2, h/2 - MARGIN - values[3] * (h/2 - MARGIN),4, paint);
        canvas.rotate(60, w/2, h/2);
        canvas.drawCircle(w/2, h/2 - MARGIN - values[4] * (h/2 - MARGIN),4, paint);
        canvas.rotate(60, w/2, h/2);
        canvas.drawCircle(w/2, h/2 - MARGIN - values[5] * (h/2 - MARGIN), 4, paint);
        canvas.rotate(60, w/2, h/2);
        canvas.drawCircle(w/2, h/2 - MARGIN - values[0] * (h/2 - MARGIN),4, paint);
        canvas.rotate(60, w/2, h/2);
        canvas.drawCircle(w/2, h/2 - MARGIN - values[1] * (h/2 - MARGIN),4, paint);
        canvas.restore();

        // The polygon is filled with translucent green first and then outlined in opaque green
        // with the same path.
        paint.setColor(Color.parseColor("#8064DD17"));
        Path path = new Path();
        path.moveTo(w/2, h/2 - MARGIN - values[2] * (h/2 - MARGIN));
        // Rotating the upward axis 60° clockwise gives offsets of r·sin60 to the right and r·cos60
        // upward; for r = 115 these are about 99.6 and 57.5 px. The later vertices flip those
        // signs for the lower and left axes.
        path.lineTo((float) (w/2 + (MARGIN + values[3] * (h/2 - MARGIN)) * Math.sin(Math.toRadians(60))),
                (float) (h/2 - (MARGIN + values[3] * (h/2 - MARGIN)) * Math.cos(Math.toRadians(60))));
        path.lineTo((float) (w/2 + (MARGIN + values[4] * (h/2 - MARGIN)) * Math.sin(Math.toRadians(60))),
                (float) (h/2 + (MARGIN + values[4] * (h/2 - MARGIN)) * Math.cos(Math.toRadians(60))));
        path.lineTo(w/2, h/2 + MARGIN + values[5] * (h/2 - MARGIN));
        path.lineTo((float) (w/2 - (MARGIN + values[0] * (h/2 - MARGIN)) * Math.sin(Math.toRadians(60))),
                (float) (h/2 + (MARGIN + values[0] * (h/2 - MARGIN)) * Math.cos(Math.toRadians(60))));
        path.lineTo((float) (w/2 - (MARGIN + values[1] * (h/2 - MARGIN)) * Math.sin(Math.toRadians(60))),
                (float) (h/2 - (MARGIN + values[1] * (h/2 - MARGIN)) * Math.cos(Math.toRadians(60))));
        // Returns to the top vertex so the outline stroke closes the shape.
        path.lineTo(w/2, h/2 - MARGIN - values[2] * (h/2 - MARGIN));

        canvas.drawPath(path, paint);

        paint.setColor(Color.parseColor("#48B403"));
        paint.setStyle(Paint.Style.STROKE);
        // The outline is drawn 2 px wide.
        paint.setStrokeWidth(2);
        canvas.drawPath(path, paint);
    }
}
