/*
 * Sets each of the five indicator drawables on a laid-out ImageView and starts it. It then
 * compares two 100 x 100 renders taken a second of main-looper frames apart. A style passes when
 * some pixel is painted and the two renders differ.
 */
package com.ui.loading.indicator.spinner.style;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpinnerStylesTest {

    // Each style, set on a view and started, draws real pixels that change as time passes.
    @Test
    public void eachStyleAnimatesOnAView() {
        // Each must also be Animatable, or the cast below throws ClassCastException.
        Drawable[] styles = {new FiveBarScaleIndicator(), new RotatingArcIndicator(),
                new RotatingCircleIndicator(), new ThreeBarScaleIndicator(), new TwoArcSpinIndicator()};
        for (Drawable style : styles) {
            ImageView view = new ImageView(RuntimeEnvironment.getApplication());
            view.setImageDrawable(style);
            // Gives the view the same 100 x 100 size as the bitmaps it is drawn into.
            view.layout(0, 0, 100, 100);
            ((Animatable) style).start();
            Bitmap before = draw(view);
            runFrames(1000);
            Bitmap after = draw(view);
            String name = style.getClass().getSimpleName();
            // Only one of the two frames needs paint, so a style that is blank at one moment still
            // passes.
            assertTrue(name, painted(before) || painted(after));
            assertFalse(name, before.sameAs(after));
        }
    }

    private static Bitmap draw(ImageView view) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean painted(Bitmap bitmap) {
        // Sized for the fixed 100 x 100 bitmap that draw makes.
        int[] pixels = new int[100 * 100];
        bitmap.getPixels(pixels, 0, 100, 0, 0, 100, 100);
        for (int pixel : pixels) {
            // Any pixel that is not fully transparent counts; the new bitmap starts with alpha 0
            // everywhere.
            if (Color.alpha(pixel) > 0) {
                return true;
            }
        }
        return false;
    }

    // Runs the main looper's animation frames, each moving the clock one frame on, for this long.
    private static void runFrames(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
