/*
 * Bitmap and file helpers built on Android's graphics classes; several render a View into a new
 * ARGB_8888 bitmap, and others blend pixel arrays channel by channel. Most helpers are static;
 * only the blend methods are instance methods, reached through the lazily created getInstance
 * singleton.
 */
package com.solvenor.faceaging.processing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUtils {
    private static ImageUtils instance;

    public static ImageUtils getInstance() {
        if (instance == null){
            instance = new ImageUtils();
        }
        return instance;
    }

    /**
     * Copies the file into memory through a 1024-byte buffer. Any open or read failure is printed,
     * and the method returns null instead of throwing, so callers must check for null.
     */
    public static byte[] readFileBytes(String path){
        byte[] bytes = null;
        try
        {
            File file = new File(path);
            FileInputStream fis=new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int bytesRead =0;
            try {
                while ((bytesRead = fis.read(b)) != -1)
                {
                    bos.write(b, 0, bytesRead);
                }
            } finally {
                fis.close();
            }
            bos.close();
            bytes = bos.toByteArray();
            return bytes;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Returns null for a null view or one not yet laid out with a nonzero size, because
     * createBitmap rejects zero dimensions.
     */
    public static Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap screenShot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenShot);
        view.draw(canvas);
        return screenShot;
    }

    /**
     * Paints a gradient from startColor at the top to endColor at the bottom edge, then draws the
     * view over it, so transparent parts of the view show the gradient. The view must already have
     * a nonzero width and height.
     */
    public static Bitmap createGradientView(View view, int startColor, int endColor) {
        Bitmap result = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        LinearGradient linearGradient = new LinearGradient(
                0,                     // start X
                0,                     // start Y
                0,                     // end X
                view.getHeight(),      // end Y
                startColor,             // start color
                endColor,               // end color
                Shader.TileMode.REPEAT  // repeating
        );
        paint.setShader(linearGradient);
        canvas.drawPaint(paint);
        view.draw(canvas);
        return result;
    }

    /**
     * Reads both images as width*height ARGB pixels using bitmap1's size, so bitmap2 must be at
     * least that large. Red, green and blue are burned separately. Color.rgb makes every output
     * pixel opaque, and the result is written into an RGB_565 copy of bitmap1.
     */
    public Bitmap linearBurnBlend(Bitmap bitmap1, Bitmap bitmap2) {
        int width = bitmap1.getWidth();
        int height = bitmap1.getHeight();
        int length = width * height;
        int[] pix1 = new int[length];
        int[] pix2 = new int[length];
        int[] outputPixels = new int[length];

        bitmap1.getPixels(pix1, 0, width, 0, 0, width, height);
        bitmap2.getPixels(pix2, 0, width, 0, 0, width, height);
        for (int i = 0; i < pix1.length; i++) {
            int blendRed = (pix2[i] >> 16) & 0xFF;
            int blendGreen = (pix2[i] >> 8) & 0xFF;
            outputPixels[i] = Color.rgb(
                    linearBurn((pix1[i] >> 16) & 0xFF, blendRed),
                    linearBurn((pix1[i] >> 8) & 0xFF, blendGreen),
                    linearBurn(pix1[i] & 0xFF, pix2[i] & 0xFF));
        }
        Bitmap bitmap = bitmap1.copy(Bitmap.Config.RGB_565, true);

        bitmap.setPixels(outputPixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    // Linear burn of one channel: max(0, base + blend - 255)
    public final int linearBurn(int base, int blend) {
        // Base 200 with blend 100 gives 45, while 100 with 100 gives -55, which is clamped to 0.
        // For inputs from 0 to 255, the result stays within 0 to 255.
        int result = base + blend - 255;
        if (result < 0) {
            result = 0;
        }
        return result;
    }


}
