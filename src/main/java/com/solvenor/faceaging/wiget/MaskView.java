/*
 * Darkens the whole view with translucent black, then draws a centred rectangle, sized by two
 * dimension resources, with a transparent paint in SRC_OUT mode to frame the face area. onMeasure
 * places faceRect, so no rectangle is drawn before the first measure.
 */
package com.solvenor.faceaging.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import facetechstudio.face.reading.R;

public class MaskView extends View {
    public Paint maskPaint;
    public Rect faceRect;
    public int faceWidth;
    public int faceHeight;

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions();
    }

    public final void initDimensions() {
        faceWidth = getResources().getDimensionPixelSize(R.dimen.face_area_width);
        faceHeight = getResources().getDimensionPixelSize(R.dimen.face_area_height);
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.TRANSPARENT);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.parseColor("#99000000")); // semi-transparent dark background
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)); // make the face
        // area transparent
        if (faceRect != null) {
            canvas.drawRect(faceRect, maskPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Centres the face area in the measured size; a 1080x1920 view with an 800x1000 area gives
        // left 140 and top 460. An area larger than the view gives negative offsets.
        int left = (viewWidth - faceWidth) / 2;
        int top = (viewHeight - faceHeight) / 2;
        faceRect = new Rect(left, top, left + faceWidth, top + faceHeight);
    }
}
