/*
 * Copies pixels between Bitmap and Mat; unlike OpenCV's Utils, neither method checks the bitmap's
 * config, and matToBitmap skips the real size and CV_8UC1/3/4 type assertions.
 */
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Stand-in for the Android half of OpenCV's Java API (org.opencv.android.Utils, not the real
 * library), which the desktop OpenCV jar lacks: copies pixels between a Bitmap and a Mat.
 */
public class Utils {

    /** Makes mat an RGBA CV_8UC4 copy of the bitmap, of its size. */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            data[4 * i] = (byte) Color.red(pixels[i]);
            data[4 * i + 1] = (byte) Color.green(pixels[i]);
            data[4 * i + 2] = (byte) Color.blue(pixels[i]);
            data[4 * i + 3] = (byte) Color.alpha(pixels[i]);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, data);
    }

    /**
     * Writes a CV_8U mat of the bitmap's size into it: 4 channels are RGBA, 3 RGB and 1 grey.
     */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int width = mat.cols();
        int channels = mat.channels();
        byte[] data = new byte[(int) mat.total() * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[(int) mat.total()];
        for (int i = 0; i < pixels.length; i++) {
            int red = data[i * channels] & 0xff;
            int green = channels == 1 ? red : data[i * channels + 1] & 0xff;
            int blue = channels == 1 ? red : data[i * channels + 2] & 0xff;
            int alpha = channels == 4 ? data[i * channels + 3] & 0xff : 255;
            pixels[i] = Color.argb(alpha, red, green, blue);
        }
        bmp.setPixels(pixels, 0, width, 0, 0, width, mat.rows());
    }
}
