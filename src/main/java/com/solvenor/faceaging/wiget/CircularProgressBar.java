/*
 * Draws a ring-shaped progress indicator that starts at 12 o'clock, with an optional gray track,
 * an optional white inner disc and optional percentage text. Defaults are set in the constructor
 * and partly overridden from XML attributes. setProgress animates progressAngle from its current
 * value toward the target angle, redrawing on each frame, and each draw lays out fill, then arcs,
 * then text inside the view's top-left square.
 */
package com.solvenor.faceaging.wiget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import facetechstudio.face.reading.R;

public class CircularProgressBar extends View {

    private final Paint paint;

    /**
     * drawArc measures angles clockwise from 3 o'clock, so -90 starts the ring at the top.
     */
    private final float startAngle = -90;

    /**
     * totalAngle is the sweep that equals maxProgress; progressAngle is the sweep currently drawn
     * and changed by the animator.
     */
    private float totalAngle;
    private float progressAngle = 0;

    private boolean showText;
    private boolean roundCap;

    private int progressColor;
    private int textColor;
    private int strokeWidth;
    private int animationDuration;
    private int maxProgress;
    private boolean filled;
    private boolean showTrack;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        totalAngle = 360;
        strokeWidth = 20;
        animationDuration = 400;
        maxProgress = 100;
        showText = false;
        roundCap = true;
        progressColor = Color.BLACK;
        textColor = Color.BLACK;
        filled = false;
        showTrack = true;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The stroke width read here, with a default of 30, replaces the 20 set above. showText
        // and roundCap are never read from XML.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, 0, 0);
        textColor = a.getColor(R.styleable.CircularProgressBar_textColor, Color.BLACK);
        progressColor = a.getColor(R.styleable.CircularProgressBar_progressColor, Color.BLACK);
        strokeWidth = a.getInteger(R.styleable.CircularProgressBar_strokeWidth, 30);

        filled = a.getBoolean(R.styleable.CircularProgressBar_filled, false);
        showTrack = a.getBoolean(R.styleable.CircularProgressBar_showTrack, true);
        Log.d("xxx", "CircularProgressBar: " + strokeWidth);

        a.recycle();
    }

    /**
     * Refreshed from getWidth and getHeight at the start of every draw, so they hold 0 until the
     * first draw.
     */
    private int viewWidth;

    private int viewHeight;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateSize();

        // Order matters: the disc goes first so the arcs lie on its edge, and the text goes last
        // so it stays on top.
        if (filled) {
            drawFill(canvas);
        }

        drawArcs(canvas);

        if (showText) {
            drawText(canvas);
        }
    }

    private void updateSize() {
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    private void drawFill(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        int diameter = Math.min(viewWidth, viewHeight); // the arcs' square, at the top-left corner
        // The radius is inset by half the stroke, so the disc's edge meets the middle of the ring.
        // With diameter 200 and stroke 30, the center is at (100, 100) and the radius is 85.
        canvas.drawCircle(diameter / 2, diameter / 2, (diameter / 2) - (strokeWidth / 2), paint);
    }

    private void drawArcs(Canvas canvas) {
        int diameter = Math.min(viewWidth, viewHeight);
        // Insetting the oval by half the stroke keeps the thick stroke inside the square; without
        // it, half of the stroke would be clipped at the view edges.
        RectF oval = new RectF(strokeWidth / 2f, strokeWidth / 2f, diameter - strokeWidth / 2f, diameter - strokeWidth / 2f);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStrokeCap(roundCap ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setStyle(Paint.Style.STROKE);
        // The track always sweeps the full totalAngle in translucent gray, beneath the progress
        // arc.
        if (showTrack) {
            paint.setColor(Color.parseColor("#80BDBDBD"));
            canvas.drawArc(oval, startAngle, totalAngle, false, paint);
        }
        paint.setColor(progressColor);
        canvas.drawArc(oval, startAngle, progressAngle, false, paint);
    }

    private void drawText(Canvas canvas) {
        // The text size scales with the ring, one fifth of the shorter side; 200 px gives 40 px
        // text.
        paint.setTextSize(Math.min(viewWidth, viewHeight) / 5f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        int xPos = (canvas.getWidth() / 2);
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the glyphs sit centered vertically.
        int yPos = (int) ((canvas.getHeight() / 2) - (paint.descent() + paint.ascent()) / 2);
        canvas.drawText(progressForAngle(progressAngle) + "%", xPos, yPos, paint);
    }

    private float angleForProgress(int progress) {
        // Maps progress to degrees linearly: with 360 and 100, progress 25 gives 90°. Values are
        // not clamped, so 150 gives a 540° sweep.
        return totalAngle / maxProgress * progress;
    }

    private int progressForAngle(float angle) {
        // The cast truncates, so an angle of 89.9° shows as 24%, not 25%; the text only reaches a
        // round value at the end of an animation.
        return (int) (angle * maxProgress / totalAngle);
    }


    public void setProgress(int progress) {
        // Starts from the angle currently on screen, so a call during a running animation
        // continues from the midpoint rather than jumping.
        final ValueAnimator progressAnimator = ValueAnimator.ofFloat(progressAngle, angleForProgress(progress));
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.setDuration(animationDuration);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the new sweep and requests a redraw; onDraw reads
                // progressAngle directly.
                progressAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        progressAnimator.start();
    }


    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    /**
     * The width is in pixels and also changes the oval's inset on the next draw.
     */
    public void setProgressWidth(int progressWidth) {
        this.strokeWidth = progressWidth;
        invalidate();
    }


    public void setFilled(boolean filled) {
        this.filled = filled;
        invalidate();
    }

    public void setTrackVisible(boolean visible) {
        showTrack = visible;
        invalidate();
    }


    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }


    public void setShowText(boolean showText) {
        this.showText = showText;
        invalidate();
    }

    public void setRoundCap(boolean enable) {
        roundCap = enable;
        invalidate();
    }


    public int getAnimationDuration() {
        return animationDuration;
    }

    /**
     * Only affects animations started later by setProgress; nothing on screen changes, so no
     * redraw is needed.
     */
    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }
}
