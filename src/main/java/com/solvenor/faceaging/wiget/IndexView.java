/*
 * Draws a thick bar with rounded ends, filled to a fraction of its length. When vertical it fills
 * upward from the bottom, and when horizontal it fills from the left over a yellow track.
 * Orientation, fraction and fill colour come from XML attributes read once at construction.
 * setPercent animates the fraction to a new value, and each animation frame triggers a redraw of
 * the current field values.
 */
package com.solvenor.faceaging.wiget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;


import facetechstudio.face.reading.R;

public class IndexView extends View {
    private static final String TAG = "IndexView";
    private Paint paint;

    private float percent;
    private int color;
    private Orientation orientation;

    /**
     * The declaration order must match the integer values of the orientation attribute, because
     * init indexes values() with it.
     */
    private enum Orientation {
        VERTICAL,
        HORIZONTAL
    }

    public IndexView(Context context) {
        this(context, null);
    }

    public IndexView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);


        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IndexView, 0, 0);

        // The orientation attribute holds the ordinal of Orientation, where 0 is VERTICAL and 1 is
        // HORIZONTAL.
        orientation = Orientation.values()[typedArray.getInt(R.styleable.IndexView_orientation, 0)];
        // A fraction of the bar's length, with 0 for empty and 1 for full, which onDraw multiplies
        // by the height or the width.
        percent = typedArray.getFloat(R.styleable.IndexView_percent, 0f);
        // The color attribute holds the fill colour. It falls back to colorAccent.
        color = typedArray.getColor(R.styleable.IndexView_color, context.getResources().getColor(R.color.colorAccent));
        Log.d(TAG, "init: "+typedArray.getInt(R.styleable.IndexView_orientation, 0));
        // The values are already copied into fields, so the array can go back to the pool here.
        typedArray.recycle();


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float progressSize = 0;
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        switch (orientation) {

            case VERTICAL:
                progressSize = percent;

                // Round caps stick out by half the stroke width, w/2, so the top endpoint moves
                // down by that much. With w 20, h 200 and percent 0.5, progressY is 100, the line
                // starts at 110 and its cap reaches 100.
                float progressY = h - progressSize * h;
                paint.setColor(color);
                paint.setStrokeWidth(w);
                paint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawLine(w / 2, progressY + w / 2, w / 2, h, paint);
                break;
            case HORIZONTAL:
                progressSize = percent * w;


                paint.setStrokeWidth(h);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setColor(Color.parseColor("#F2DE66"));
                // The endpoints are inset by h/2 so the round caps of this full-length track stay
                // inside the view.
                canvas.drawLine(h / 2, h / 2, w - h / 2, h / 2, paint);

                paint.setColor(color);
                // With w 300, h 20 and percent 0.5, progressSize is 150, the fill runs from 10 to
                // 140 and its cap ends at 150.
                canvas.drawLine(h / 2, h / 2, progressSize-h / 2, h / 2, paint);
                break;
        }

    }

    public void setPercent(float percent) {
        // Starts from the percent currently drawn, so a call during a running animation continues
        // from the in-between value.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(this.percent, percent);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                IndexView.this.percent = (float) animation.getAnimatedValue();
                invalidate();

            }
        });
        valueAnimator.start();
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        invalidate();
    }
}
