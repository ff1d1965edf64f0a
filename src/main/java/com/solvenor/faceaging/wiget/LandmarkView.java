/*
 * Shows a photo scaled to fit the view and draws dashed face-measurement guide lines over it from
 * a Landmark's points. setBitmap keeps two copies of the photo. One is halved until it fits a 2
 * MiB budget, and its size alone sets the fit scale and centring offsets. The other is full-size
 * and is the one actually scaled and drawn. Each onDraw reads the canvas size, draws the fitted
 * image, stores the image-to-canvas factor in scale, translates the canvas to the image's corner
 * and then lets drawGuideLines multiply every landmark coordinate by that scale; nothing appears
 * until setBitmap has run, and guides also need setLandmark.
 */
package com.solvenor.faceaging.wiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.solvenor.faceaging.models.Landmark;
import com.solvenor.faceaging.models.Point;

import facetechstudio.face.reading.R;

import java.util.ArrayList;
import java.util.List;

public class LandmarkView extends View {
    private static final String TAG = LandmarkView.class.getSimpleName();
    private Landmark landmark = null;
    private Paint paint;
    /**
     * Factor from limitedBitmap pixels to canvas pixels. It is rewritten on every draw before the
     * overlay reads it, so landmark coordinates are treated as limitedBitmap pixel positions.
     */
    private float scale;
    private float canvasWidth;
    private float canvasHeight;

    /**
     * Size-capped copy; only its width and height are read, to pick the fit axis, scale and
     * offsets.
     */
    private Bitmap limitedBitmap;
    /**
     * Full-size copy that drawScaledBitmap resizes to the canvas and draws.
     */
    private Bitmap displayBitmap;

    public LandmarkView(Context context) {
        this(context, null);
    }

    public LandmarkView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LandmarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setDrawingCacheEnabled(true);
    }

    /**
     * A null landmark leaves only the image drawn, because drawLandmarkOverlay returns early.
     */
    public void setLandmark(Landmark landmark) {
        this.landmark = landmark;
        invalidate();
    }

    private void drawLandmarkPoints(Canvas canvas) {
        paint.setStrokeWidth(5.0f);
        paint.setColor(Color.RED);
        List<Point> points = new ArrayList<>();
        points.add(landmark.getLeft_eye_center());
        points.add(landmark.getRight_eye_center());
        points.add(landmark.getLeft_eyebrow_upper_left_quarter());
        points.add(landmark.getRight_eyebrow_upper_right_quarter());
        points.add(landmark.getMouth_lower_lip_left_contour2());
        points.add(landmark.getMouth_lower_lip_right_contour2());
        points.add(landmark.getNose_middle_contour());
        points.add(landmark.getNose_middle_contour());
        points.add(landmark.getNose_bridge1());
        points.add(landmark.getNose_left_contour3());
        points.add(landmark.getNose_right_contour3());
        points.add(landmark.getMouth_left_corner());
        points.add(landmark.getMouth_right_corner());
        for (Point point : points) {
            canvas.drawPoint(point.getX() * scale, point.getY() * scale, paint);
        }
    }

    /**
     * Draws the guides in image coordinates times scale, with a dashed green 2 px stroke set on
     * the shared paint, which keeps that dash afterwards. When both eyes share a y the lines are
     * axis-aligned; otherwise every line is built from the eye axis and its perpendicular, so the
     * grid tilts with the head.
     */
    private void drawGuideLines(Canvas canvas) {
        paint.setStrokeWidth(2.0f);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.green_a700));
        paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));

        Point leftEye = landmark.getLeft_eye_center();
        Point rightEye = landmark.getRight_eye_center();
        if (leftEye == null || rightEye == null) {
            return;
        }
        float leftEyeX = leftEye.getX();
        float leftEyeY = leftEye.getY();
        float rightEyeX = rightEye.getX();
        float rightEyeY = rightEye.getY();

        // Extends the guide past each eye by 1.5 times their horizontal spacing; eyes at x 100 and
        // 200 give margin 150, so the line runs from x -50 to 350.
        float margin = (rightEyeX - leftEyeX) * 1.5f;

        float startX = leftEyeX - margin;
        float endX = rightEyeX + margin;

        float startY = leftEyeY;
        float endY = rightEyeY;

        float slope_ab = 0;
        float intercept_ab = 0;
        // Exact float equality picks this branch, where the eyebrow, nose and mouth points are
        // read without null checks; horizontal lines follow at the eye, left eyebrow, nose and
        // left lower-lip heights.
        if (startY == endY) {
            // Đường thẳng song song với trục hoành
            canvas.drawLine(startX * scale, startY * scale, endX * scale, startY * scale, paint);
            canvas.drawLine(startX * scale, landmark.getLeft_eyebrow_upper_left_quarter().getY() * scale, endX * scale, landmark.getLeft_eyebrow_upper_left_quarter().getY() * scale, paint);
            canvas.drawLine(startX * scale, landmark.getNose_middle_contour().getY() * scale, endX * scale, landmark.getNose_middle_contour().getY() * scale, paint);
            canvas.drawLine(startX * scale, landmark.getMouth_lower_lip_left_contour2().getY() * scale, endX * scale, landmark.getMouth_lower_lip_left_contour2().getY() * scale, paint);
            // With eye y 100 and nose y 170 this is 100 - (70 - 1.7142857) * 1.7142857, about
            // -17.1, so for a nose below the eyes the line lands above the eye line.
            float lower_uy = landmark.getLeft_eye_center().getY() - (landmark.getNose_middle_contour().getY() - landmark.getLeft_eye_center().getY() - 1.7142857f) * 1.7142857f;

            canvas.drawLine(startX * scale, lower_uy * scale, endX * scale, lower_uy * scale, paint);


            // Vertical lines run from lower_uy down to the lower-lip height at the x of each
            // eyebrow quarter, mouth corner and nose contour point.
            canvas.drawLine(landmark.getLeft_eyebrow_upper_left_quarter().getX() * scale, lower_uy * scale, landmark.getLeft_eyebrow_upper_left_quarter().getX() * scale, landmark.getMouth_lower_lip_left_contour2().getY() * scale, paint);
            canvas.drawLine(landmark.getMouth_left_corner().getX() * scale, lower_uy * scale, landmark.getMouth_left_corner().getX() * scale, landmark.getMouth_lower_lip_left_contour2().getY() * scale, paint);

            canvas.drawLine(landmark.getNose_left_contour3().getX() * scale, lower_uy * scale, landmark.getNose_left_contour3().getX() * scale, landmark.getMouth_lower_lip_left_contour2().getY() * scale, paint);
            canvas.drawLine(landmark.getNose_right_contour3().getX() * scale, lower_uy * scale, landmark.getNose_right_contour3().getX() * scale, landmark.getMouth_lower_lip_left_contour2().getY() * scale, paint);

            canvas.drawLine(landmark.getMouth_right_corner().getX() * scale, lower_uy * scale, landmark.getMouth_right_corner().getX() * scale, landmark.getMouth_lower_lip_left_contour2().getY() * scale, paint);
            canvas.drawLine(landmark.getRight_eyebrow_upper_right_quarter().getX() * scale, lower_uy * scale, landmark.getRight_eyebrow_upper_right_quarter().getX() * scale, landmark.getMouth_lower_lip_left_contour2().getY() * scale, paint);


        }
        else {

            // Xác định tọa độ hai đầu của vạch kẻ trên
            startY = (leftEyeY + (leftEyeY - rightEyeY) * 1.5f);
            // Moving 1.5 eye spacings along the eye line changes y by 1.5 times the eyes' height
            // difference, so the top line is the eye line extended; eyes (100,100) and (200,110)
            // give ends (-50,85) and (350,125).
            endY = rightEyeY - (leftEyeY - rightEyeY) * 1.5f;

            // Slope & intercept of top line
            float slope_top = (leftEyeX - rightEyeX) / (rightEyeY - leftEyeY);

            // slope_top is the negative reciprocal of the eye-line slope (-10 against 0.1 in the
            // example), so it is perpendicular to the eyes. intercept_top puts that perpendicular
            // through the top line's left end and intercept_lower through its right end.
            // Projecting any point onto both gives a segment parallel to the eyes, spanning the
            // top line's width.
            float lengthOfEyes = rightEyeX - leftEyeX;
            float intercept_top = startY - slope_top * startX;
            Math.atan((leftEyeY - rightEyeY) / (lengthOfEyes));


            // Slope & inercept of bottom line
            float intercept_lower = endY - slope_top * endX;


            // Draw Top line
            canvas.drawLine(startX * scale, startY * scale, endX * scale, endY * scale, paint);

            /** Vẽ line nối 2 lông mày */
            drawMidpointLine(canvas,
                    landmark.getLeft_eyebrow_upper_left_quarter(),
                    landmark.getRight_eyebrow_upper_right_quarter(),
                    slope_top, intercept_top,
                    slope_top, intercept_lower);

            /** Vẽ line ngang qua miệng */
            Point mouthLeft = landmark.getMouth_lower_lip_left_contour2();
            Point mouthRight = landmark.getMouth_lower_lip_right_contour2();
            if (mouthLeft != null && mouthRight != null) {
                // Both ends come from the lower-lip midpoint projected onto the two perpendicular
                // bounds, giving a mouth line parallel to the eyes.
                Pair<Float, Float> mouthTopPro = computeProjection((mouthLeft.getX() + mouthRight.getX()) / 2, (mouthLeft.getY() + mouthRight.getY()) / 2, slope_top, intercept_top);
                Pair<Float, Float> mouthMeidleProBottom = computeProjection((mouthLeft.getX() + mouthRight.getX()) / 2, (mouthLeft.getY() + mouthRight.getY()) / 2, slope_top, intercept_lower);

                canvas.drawLine(mouthTopPro.first * scale, mouthTopPro.second * scale, mouthMeidleProBottom.first * scale, mouthMeidleProBottom.second * scale, paint);

                // Two-point slope and intercept of that mouth line, later the lower bound for each
                // point guide; they stay 0 when either lip point is missing.
                slope_ab = (mouthMeidleProBottom.second - mouthTopPro.second) / (mouthMeidleProBottom.first - mouthTopPro.first);
                intercept_ab = (mouthMeidleProBottom.second * mouthTopPro.first - mouthTopPro.second * mouthMeidleProBottom.first) / (mouthTopPro.first - mouthMeidleProBottom.first);
            }

            /** Vẽ line Qua đầu mũi */
            Point nose = landmark.getNose_middle_contour();
            // The nose point is read without a null check.
            float x_nose = nose.getX();
            float y_nose = nose.getY();
            Pair<Float, Float> nosePro = computeProjection(x_nose, y_nose, slope_top, intercept_top);
            Pair<Float, Float> nosePro2 = computeProjection(x_nose, y_nose, slope_top, intercept_lower);
            canvas.drawLine(nosePro.first * scale, nosePro.second * scale, nosePro2.first * scale, nosePro2.second * scale, paint);

            // Intersect the line through the nose bridge with a circle around it
            // (radius squared = 2.9387755 * squared bridge-to-nose distance)
            Point bridge = landmark.getNose_bridge1();
            float x_bridge = bridge.getX();
            float y_bridge = bridge.getY();
            // _slope equals slope_top, so this is the perpendicular to the eyes through the bridge
            // point. _a, _b1 and the constant term come from substituting y = _slope * x + _b into
            // the circle around the bridge. The line passes through the circle's centre, so delta
            // is positive whenever the bridge and nose points differ.
            float _slope = lengthOfEyes / (leftEyeY - rightEyeY);
            float _b = y_bridge - _slope * x_bridge;
            float _a = _slope * lengthOfEyes / (leftEyeY - rightEyeY) + 1;
            float _b1 = lengthOfEyes * 2 * (_b - y_bridge) / (leftEyeY - rightEyeY) - x_bridge * 2;
            float dy = y_bridge - y_nose;
            float dx = x_bridge - x_nose;
            float delta = _b1 * _b1 - 4 * _a * ((_b - y_bridge) * (_b - y_bridge) + x_bridge * x_bridge - (dy * dy + dx * dx) * 2.9387755f);
            Log.d(TAG, "drawAllLine: delta " + delta);
            float x1 = (float) (((-_b1) - Math.sqrt(delta)) / (2 * _a));
            float y1 = _slope * x1 + _b;

            float x2 = (float) (((-_b1) + Math.sqrt(delta)) / (2 * _a));
            float y2 = _slope * x2 + _b;
            Pair<Float, Float> pro1;
            Pair<Float, Float> pro2;
            // The root with smaller y lies higher in the image; its projections give a line
            // parallel to the eyes above the bridge.
            if (y1 < y2) {
                pro1 = computeProjection(x1, y1, slope_top, intercept_top);
                pro2 = computeProjection(x1, y1, slope_top, intercept_lower);
            } else {
                pro1 = computeProjection(x2, y2, slope_top, intercept_top);
                pro2 = computeProjection(x2, y2, slope_top, intercept_lower);
            }
            // pro1 pro2 là hai điểm trên đường thẳng cần tìm

            canvas.drawLine(pro1.first * scale, pro1.second * scale, pro2.first * scale, pro2.second * scale, paint);
            // Slope and intercept of that upper line, used as the top bound for each point guide.
            float slope_tophor = (pro2.second - pro1.second) / (pro2.first - pro1.first);

            float intercept_tophor = (pro2.second * pro1.first - pro1.second * pro2.first) / (pro1.first - pro2.first);

            // Tạo vạch đi qua các điểm quan trọng
            drawPointGuide(canvas, landmark.getLeft_eyebrow_upper_left_quarter(), slope_tophor, intercept_tophor, slope_ab, intercept_ab);
            drawPointGuide(canvas, landmark.getRight_eyebrow_upper_right_quarter(), slope_tophor, intercept_tophor, slope_ab, intercept_ab);
            drawPointGuide(canvas, landmark.getNose_left_contour3(), slope_tophor, intercept_tophor, slope_ab, intercept_ab);
            drawPointGuide(canvas, landmark.getNose_right_contour3(), slope_tophor, intercept_tophor, slope_ab, intercept_ab);
            drawPointGuide(canvas, landmark.getMouth_left_corner(), slope_tophor, intercept_tophor, slope_ab, intercept_ab);
            drawPointGuide(canvas, landmark.getMouth_right_corner(), slope_tophor, intercept_tophor, slope_ab, intercept_ab);

        }

    }

    /**
     * Projects the midpoint of p1 and p2 onto both bounding lines and joins the two feet; nothing
     * is drawn if either point is null.
     */
    private void drawMidpointLine(Canvas canvas, Point p1, Point p2, float a_top, float b_top, float a_lower, float b_lower) {
        if (p1 != null && p2 != null) {
            Pair<Float, Float> pro1 = computeProjection((p1.getX() + p2.getX()) / 2, (p1.getY() + p2.getY()) / 2, a_top, b_top);
            Pair<Float, Float> pro2 = computeProjection((p1.getX() + p2.getX()) / 2, (p1.getY() + p2.getY()) / 2, a_lower, b_lower);

            canvas.drawLine(pro1.first * scale, pro1.second * scale, pro2.first * scale, pro2.second * scale, paint);
        }
    }

    private void drawPointLine(Canvas canvas, Point point, float a_top, float b_top, float a_upper, float b_upper) {
        if (point != null) {
            Pair<Float, Float> pro1 = computeProjection(point.getX(), point.getY(), a_top, b_top);
            Pair<Float, Float> pro2 = computeProjection(point.getX(), point.getY(), a_upper, b_upper);

            canvas.drawLine(pro1.first * scale, pro1.second * scale, pro2.first * scale, pro2.second * scale, paint);
        }
    }


    /**
     * Joins the point's perpendicular feet on the lines (a_top, b_top) and (a_upper, b_upper); a
     * null point draws nothing.
     */
    private void drawPointGuide(Canvas canvas, Point point, float a_top, float b_top, float a_upper, float b_upper) {
        if (point != null) {
            Pair<Float, Float> pro1 = computeProjection(point.getX(), point.getY(), a_top, b_top);
            Pair<Float, Float> pro2 = computeProjection(point.getX(), point.getY(), a_upper, b_upper);
            canvas.drawLine(pro1.first * scale, pro1.second * scale,
                    pro2.first * scale, pro2.second * scale, paint);
        }
    }

    /**
     * Returns the foot of the perpendicular from (x, y) to the line y = a*x + b, with c = (1 +
     * a*a)/a, so a must be non-zero. Example: (2, 0) onto y = x gives c = 2 and the point (1, 1).
     */
    private Pair<Float, Float> computeProjection(float x, float y, float a, float b) {
        float c = 1 / a + a;
        Float xl = (y + x / a - b) / c; // tọa độ x của điểm
        Float yl = (a * y + x + b / a) / c; //tọa độ y của điểm
        return new Pair<>(xl, yl);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas size must be read first because drawScaledBitmap fits the image against it.
        updateCanvasSize(canvas);
        drawScaledBitmap(canvas);
    }

    private void updateCanvasSize(Canvas canvas) {
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
    }

    private void drawScaledBitmap(Canvas canvas) {
        if (limitedBitmap == null) return;

        float imageWidth = limitedBitmap.getWidth();
        float imageHeight = limitedBitmap.getHeight();

        float scaleX = canvasWidth / imageWidth;
        float scaleY = canvasHeight / imageHeight;
        float left, top;
        Bitmap bitmap;
        // The side with the relatively wider aspect fits by width and is centred vertically.
        // Example: an image of 1000x500 on a 1080x1920 canvas compares 2 > 0.5625, giving scale
        // 1.08 and top = (1920 - 540) / 2 = 690.
        if ((imageWidth / imageHeight) > (canvasWidth / canvasHeight)) { // scale theo width
            left = 0;
            // The drawn copy is sized from displayBitmap's own aspect ratio in integer arithmetic.
            int newHeight = (int) canvasWidth * displayBitmap.getHeight() / displayBitmap.getWidth();
            top = (canvasHeight - (imageHeight * canvasWidth / imageWidth)) / 2;
            scale = scaleX;
            bitmap = Bitmap.createScaledBitmap(displayBitmap, (int) canvasWidth, newHeight, false);
        } else {
            int newWidth = (int) canvasHeight * displayBitmap.getWidth() / displayBitmap.getHeight();
            scale = scaleY;
            left = (canvasWidth - (imageWidth * canvasHeight / imageHeight)) / 2;
            top = 0;
            bitmap = Bitmap.createScaledBitmap(displayBitmap, newWidth, (int) canvasHeight, false);
        }
        Log.d("xxx", "drawBitmap: scale --" + scale);


        // Translating before the overlay makes guide coordinates start at the image's top-left
        // corner; scale is already set by this point.
        canvas.translate(left, top);
        canvas.drawBitmap(bitmap, 0, 0, null);
        drawLandmarkOverlay(canvas);

    }

    private void drawLandmarkOverlay(Canvas canvas) {
        if (landmark == null) {
            return;
        }
        drawGuideLines(canvas);
    }

    /**
     * Copies the caller's bitmap twice, so the view owns both copies and the caller's bitmap is
     * left as it was; a null bitmap throws.
     */
    public void setBitmap(Bitmap bitmap) {

        Bitmap oldLimit = limitedBitmap;
        Bitmap oldDisplay = displayBitmap;
        limitedBitmap = bitmap.copy(bitmap.getConfig(), true);
        displayBitmap = bitmap.copy(bitmap.getConfig(), true);
        // Halves each side until the copy is at most 2 MiB. A 2048x2048 ARGB_8888 image (16 MiB)
        // becomes 1024x1024 (4 MiB), then 512x512 (1 MiB).
        while (limitedBitmap.getByteCount() > 2 * 1024 * 1024) {
            Log.d(TAG, "setBitmap: byte count" + limitedBitmap.getByteCount());
            limitedBitmap = Bitmap.createScaledBitmap(limitedBitmap, limitedBitmap.getWidth() / 2, limitedBitmap.getHeight() / 2, false);
        }
        invalidate();
        // The old copies are recycled only after the fields point to the new ones, so the
        // scheduled redraw reads only the new copies.
        if (oldLimit != null && !oldLimit.isRecycled()) {
            oldLimit.recycle();
        }
        if (oldDisplay != null && !oldDisplay.isRecycled()) {
            oldDisplay.recycle();
        }
    }
}
