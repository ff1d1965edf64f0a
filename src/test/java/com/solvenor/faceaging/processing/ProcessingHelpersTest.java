/*
 * Robolectric tests for the processing helpers, each checked with small hand-computed inputs. They
 * cover BitmapUtils scaling and rotate-then-mirror, ImageUtils linear-burn blending, AlphaAnimator
 * stepping on the main looper, GeometryUtils rotation, angle and distance, and FileUtils path
 * lookup for a content URI.
 */
package com.solvenor.faceaging.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProcessingHelpersTest {

    /** Photo loading: the bound is on the pixel count, and the long side becomes the bound. */
    @Test
    public void scaleBitmapBoundsPixelCount() {
        Bitmap large = BitmapUtils.scaleBitmap(Bitmap.createBitmap(1200, 1000, Bitmap.Config.ARGB_8888), 1000);
        // 1200 x 1000 is 1.2 million pixels, over 1000², so the long side becomes 1000 and the
        // other becomes 1000 · 1000 / 1200 = 833.3, truncated to 833.
        assertEquals(1000, large.getWidth());
        assertEquals(833, large.getHeight());
        Bitmap tall = BitmapUtils.scaleBitmap(Bitmap.createBitmap(1000, 1200, Bitmap.Config.ARGB_8888), 1000);
        assertEquals(833, tall.getWidth());
        assertEquals(1000, tall.getHeight());
        // 1100 x 800 is 880,000 pixels, under 1000², so the size is kept even though the width
        // exceeds 1000; the result must still be mutable.
        Bitmap kept = BitmapUtils.scaleBitmap(Bitmap.createBitmap(1100, 800, Bitmap.Config.ARGB_8888), 1000);
        assertEquals(1100, kept.getWidth());
        assertTrue(kept.isMutable());
    }

    /** Camera shots: rotated first, then mirrored along x. */
    @Test
    public void rotateThenMirror() {
        Bitmap source = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, Color.RED);
        // Rotating a 4 x 2 image by 90 degrees gives a 2 x 4 image, and the red pixel at (0, 0)
        // moves to (1, 0).
        Bitmap rotated = BitmapUtils.rotateBitmap(source, 90, false);
        assertEquals(2, rotated.getWidth());
        assertEquals(Color.RED, rotated.getPixel(1, 0));
        Bitmap mirrored = BitmapUtils.rotateBitmap(source, 90, true);
        // Mirroring after the rotation flips x in the 2-wide image, so (1, 0) becomes (0, 0).
        assertEquals(Color.RED, mirrored.getPixel(0, 0));
    }

    /** Aging: the old mask is blended by linear burn, max(0, a + b - 255) per channel. */
    @Test
    public void linearBurnBlend() {
        Bitmap face = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        face.setPixel(0, 0, Color.rgb(200, 100, 255));
        face.setPixel(1, 0, Color.WHITE);
        Bitmap mask = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        mask.setPixel(0, 0, Color.rgb(100, 100, 0));
        mask.setPixel(1, 0, Color.BLACK);
        Bitmap out = ImageUtils.getInstance().linearBurnBlend(face, mask);
        int p = out.getPixel(0, 0);
        // RGB_565 keeps 5 or 6 bits a channel.
        assertEquals(45, Color.red(p), 8);
        assertEquals(0, Color.green(p));
        assertEquals(0, Color.blue(p));
        // White over black gives 255 + 0 − 255 = 0 in every channel, so the pixel is exactly
        // black.
        assertEquals(Color.BLACK, out.getPixel(1, 0));
        assertEquals(0, ImageUtils.getInstance().linearBurn(100, 100));
    }

    /** Aged layer fade: ten steps of 100 ms reach the target, then onAnimationEnd. */
    @Test
    public void alphaAnimatorReachesTargetAndEnds() {
        View view = new View(RuntimeEnvironment.getApplication());
        AlphaAnimator animator = new AlphaAnimator(view);
        List<Float> steps = new ArrayList<>();
        boolean[] ended = {false};
        animator.setListener(new AlphaAnimator.AlphaListener() {
            @Override
            public void onAnimationEnd() {
                ended[0] = true;
            }

            @Override
            public void onAlphaChanged(float newAlpha) {
                steps.add(newAlpha);
            }
        });
        // Halfway through, after five of the ten 100 ms steps, alpha must be 0.3, half of 0.6, so
        // each step moves 0.06.
        animator.animateTo(0.6f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0.3f, view.getAlpha(), 0.001f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The second idle brings the total to 1100 ms, past the ten steps, so the end callback has
        // fired and exactly ten alpha changes were reported.
        assertTrue(ended[0]);
        assertEquals(0.6f, view.getAlpha(), 0f);
        assertEquals(10, steps.size());
        // A lower target fades back down from where it stands.
        animator.animateTo(0.2f);
        // Starting from 0.6, the fade down to 0.2 must also finish within 1100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(0.2f, view.getAlpha(), 0f);
    }

    /** Face points: rotation about an axis point and integer distance. */
    @Test
    public void geometryRotationAndDistance() {
        Point axis = new Point(10, 10);
        // A point 10 px to the right of the axis, rotated 90 degrees, lands 10 px below it at (10,
        // 20), since y grows downward.
        Point rotated = GeometryUtils.rotatePointBy(axis, new Point(20, 10), 90);
        // Results are truncated toward zero, so a coordinate may land one pixel short.
        assertEquals(10, rotated.x, 1);
        assertEquals(20, rotated.y, 1);
        // (10, 30) lies straight below the axis, which counts as 90 degrees.
        assertEquals(90, GeometryUtils.angleBetween(axis, new Point(10, 30)));
        // The 3-4-5 triangle gives an exact integer distance.
        assertEquals(5, GeometryUtils.distance(new Point(0, 0), new Point(3, 4)));
        // The origin projected onto the line through (0,0) and (10,0).
        assertEquals(new Point(5, 0), GeometryUtils.rotatePointAround(new Point(0, 0), new Point(10, 0), new Point(5, 7)));
    }

    /** Picked photo's path: a provider that gives no cursor yields no path. */
    @Test
    public void pathFromUriWithoutCursor() {
        // No provider is registered for this authority, so the query yields no cursor and the
        // method returns null instead of throwing.
        assertNull(FileUtils.getPathFromUri(RuntimeEnvironment.getApplication(), Uri.parse("content://nowhere/images/1")));
    }
}
