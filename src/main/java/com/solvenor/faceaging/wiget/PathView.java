/*
 * Animates a line tracing through a list of points, drawn from both ends toward the middle, with a
 * white dot at every point. animatePath builds two paths and starts an ObjectAnimator that drives
 * setPhase, which swaps in dash effects that reveal more of each path as phase falls from 1 to 0.
 * A matrix built in setSourceSize and onSizeChanged maps the points' source coordinates to the
 * view size at draw time. Nothing is drawn before animatePath runs.
 */
package com.solvenor.faceaging.wiget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.List;

public class PathView extends View {
    /**
     * Maps point coordinates from the source size to the view size; identity until first rebuilt.
     */
    private Matrix scaleMatrix = new Matrix();

    private Paint leftPaint, rightPaint, dotPaint;
    private Path leftPath, rightPath;
    private float leftLength, rightLength;
    private List<Point> points;
    private int sourceWidth, sourceHeight;

    public PathView(Context context) {
        super(context);
    }

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Dash and gap both equal the path length, so an offset of length*phase shows the first (1 -
     * phase) of the path: at phase 1 the path starts in the gap and is hidden, at phase 0 it is
     * whole. Math.max keeps the offset at least deviation.
     */
    private static PathEffect createDashEffect(float length, float phase, float deviation) {
        return new DashPathEffect(new float[]{length, length}, Math.max(length * phase, deviation));
    }

    public void animatePath(List<Point> points, Animator.AnimatorListener listener) {
        this.points = points;

        leftPaint = new Paint();
        leftPaint.setColor(0xffffffff);
        leftPaint.setStrokeWidth(2.0f);
        leftPaint.setAntiAlias(true);
        leftPaint.setStyle(Paint.Style.STROKE);

        rightPaint = new Paint();
        rightPaint.setColor(0xffffffff);
        rightPaint.setStrokeWidth(2.0f);
        rightPaint.setAntiAlias(true);
        rightPaint.setStyle(Paint.Style.STROKE);

        dotPaint = new Paint();
        dotPaint.setColor(Color.WHITE);
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);

        leftPath = new Path();
        rightPath = new Path();

        // Needs a non-empty list; an empty one throws here.
        leftPath.moveTo(points.get(0).x, points.get(0).y);
        rightPath.moveTo(points.get(points.size() - 1).x, points.get(points.size() - 1).y);

        // leftPath walks forward from index 0 and rightPath backward from the last index, each
        // taking size/2 steps; with 5 points left covers 0,1,2 and right 4,3,2, meeting in the
        // middle.
        for (int i = 1; i <= points.size() / 2; i++) {
            Point p = points.get(i);
            leftPath.lineTo(p.x, p.y);

            p = points.get(points.size() - 1 - i);
            rightPath.lineTo(p.x, p.y);
        }

        PathMeasure leftPathMeasure = new PathMeasure(leftPath, false);
        leftLength = leftPathMeasure.getLength();

        PathMeasure rightPathMeasure = new PathMeasure(rightPath, false);
        rightLength = rightPathMeasure.getLength();
        float[] leftIntervals = new float[]{leftLength, leftLength};
        float[] rightIntervals = new float[]{rightLength, rightLength};
        // The animator calls setPhase by reflection from 1.0 down to 0.0 over 2500 ms, so both
        // halves grow from their outer ends together.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "phase", 1.0f, 0.0f);
        animator.setDuration(2500);

        if (listener != null) {
            animator.addListener(listener);
        }
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();

    }

    /**
     * Only valid after animatePath has created the paints.
     */
    public void setPhase(float phase) {
        leftPaint.setPathEffect(createDashEffect(leftLength, phase, 0.0f));
        rightPaint.setPathEffect(createDashEffect(rightLength, phase, 0.0f));

        invalidate();//will call onDraw
    }


    public void setSourceSize(int width, int height) {
        sourceWidth = width;
        sourceHeight = height;
        scaleMatrix = new Matrix();
        // Here and in onSizeChanged the scale is view size over source size, so whichever runs
        // last decides. Called before layout, getWidth is 0 and the scale stays 0 until
        // onSizeChanged. Example: a 480x640 source in a 1080x1440 view scales by 2.25 on both
        // axes.
        scaleMatrix.postScale(getWidth() * 1.0f / sourceWidth,
                getHeight() * 1.0f / sourceHeight);
        invalidate();//will call onDraw
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scaleMatrix = new Matrix();
        scaleMatrix.postScale(getWidth() * 1.0f / sourceWidth,
                getHeight() * 1.0f / sourceHeight);
    }

    private void drawPoints(Canvas canvas) {
        // Radius 4 is in source units, so the matrix scales the dots too.
        canvas.drawCircle(points.get(0).x, points.get(0).y, 4.0f, dotPaint);
        for (int i = 1; i < points.size(); i++) {
            Point p = points.get(i);
            canvas.drawCircle(p.x, p.y, 4.0f, dotPaint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (leftPath == null) {
            return;
        }
        super.onDraw(canvas);

        // save and restore confine the scale matrix to this draw; dots go first so the path
        // strokes lie over them.
        canvas.save();
        canvas.concat(scaleMatrix);

        drawPoints(canvas);
        canvas.drawPath(leftPath, leftPaint);
        canvas.drawPath(rightPath, rightPaint);
        canvas.restore();
    }

}
