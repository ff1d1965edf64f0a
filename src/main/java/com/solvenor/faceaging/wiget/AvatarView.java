/*
 * Draws an avatar as a hexagon filled with a center-cropped copy of the given image, or filled
 * with white when no image is set, and then paints a frame drawable over it. On each draw it
 * rebuilds the hexagon path, crops the image to the view size, installs the crop as a shader on
 * the paint and fills the path. Frame and crop are both recreated on every draw.
 */
package com.solvenor.faceaging.wiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import facetechstudio.face.reading.R;

public class AvatarView extends View {

    /**
     * Private copy of the caller's bitmap, so later changes to the caller's bitmap do not show
     * here.
     */
    private Bitmap image;
    private Paint paint;
    private Path path = new Path();


    public AvatarView(Context context) {
        super(context);
        initPaint();
    }

    public AvatarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public AvatarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
    }

    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap is not accepted: calling copy on it throws. The copy keeps the source
        // config and is mutable.
        this.image = bitmap.copy(bitmap.getConfig(),true);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // Hexagon outline filled with the image
        path.reset();
        // The hexagon spans the full width from corner to corner, with flat top and bottom edges.
        // For w = h = 200, the vertices are at x 0, 50, 150 and 200, and the flat edges sit at y ≈
        // 100 ∓ 86.6, that is about 13.4 and 186.6.
        path.moveTo(0, h/2);
        path.lineTo(w/4, (float) (h/2 - w* Math.sin(Math.toRadians(60))/2));
        path.lineTo(3*w/4, (float) (h/2 - w* Math.sin(Math.toRadians(60))/2));
        path.lineTo(w, h/2);
        path.lineTo(3*w/4, (float) (h/2 + w* Math.sin(Math.toRadians(60))/2));
        path.lineTo(w/4, (float) (h/2 + w* Math.sin(Math.toRadians(60))/2));
        path.moveTo(0, h/2);

        if (image != null) {
            // The crop is exactly the view size, so in view coordinates the shader maps one pixel
            // to one pixel and the repeat tiling never shows.
            Bitmap resizedMask = createCroppedBitmap(w, h, image);
            BitmapShader shader = new BitmapShader(resizedMask,Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setShader(shader);
        }else {
            // Without an image the path is filled with plain white.
            paint.setColor(Color.WHITE);
        }

        // Filling closes the contour back to the first vertex.
        canvas.drawPath(path, paint);

        // The frame is drawn after the fill so it lies on top, stretched to the full view size
        // without filtering.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.avatar_frame);
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, getMeasuredWidth(),getMeasuredHeight(),false);
        canvas.drawBitmap(resizedBitmap,0,0,null);
    }

    /**
     * Center-crops by scaling so the shorter image side matches the view, then offsetting the
     * longer side by half its overflow. For a 400x300 image into 200x200, it is scaled to 266x200
     * and drawn at x = -33.
     */
    private Bitmap createCroppedBitmap(int w, int h, Bitmap image) {
        Bitmap resizedMask = Bitmap.createBitmap(w,h, image.getConfig());

        Canvas canvas = new Canvas(resizedMask);

        if (image.getWidth() > image.getHeight()) {
            Bitmap b = Bitmap.createScaledBitmap(image,image.getWidth()*h/image.getHeight(),h,false);
            canvas.drawBitmap(b,-(b.getWidth()-w)/2,0,null);
        }else {
            Bitmap b = Bitmap.createScaledBitmap(image,w,image.getHeight()*w/image.getWidth(),false);
            canvas.drawBitmap(b,0,-(b.getHeight()-h)/2,null);
        }
        return resizedMask;
    }
}
