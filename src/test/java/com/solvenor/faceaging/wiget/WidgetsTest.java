/*
 * Robolectric rendering tests for the custom views. draw measures a view at an exact size, lays it
 * out and paints it into a fresh ARGB bitmap, and count tallies pixels of one exact color, so
 * every result is checked through pixel values. Animated views are advanced by idling the main
 * looper for a fixed span of fake time before drawing. The dialog tests use a MenuActivity as
 * host, and the touch test uses a private tap that sends down and up at (50, 50).
 */
package com.solvenor.faceaging.wiget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Dialog;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;
import com.solvenor.faceaging.models.Landmark;
import com.solvenor.faceaging.ui.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import facetechstudio.face.reading.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * EXACTLY specs force the given size whatever the view asks for, so pixel coordinates in the
     * tests stay fixed.
     */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Exact ARGB match, so anti-aliased edge pixels with another alpha are not counted.
     */
    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) n++;
            }
        }
        return n;
    }

    /** Beauty analysis: the face's landmarks are drawn as green guide lines over the photo. */
    @Test
    public void landmarkViewDrawsGuideLines() {
        // The eyes at x 80 and 120 give an eye distance of 40, so the dashed line starts at 80 -
        // 1.5 × 40 = 20.
        String json = "{\"left_eye_center\":{\"x\":80,\"y\":80},\"right_eye_center\":{\"x\":120,\"y\":80},"
                + "\"left_eyebrow_upper_left_quarter\":{\"x\":70,\"y\":65},\"right_eyebrow_upper_right_quarter\":{\"x\":130,\"y\":65},"
                + "\"nose_middle_contour\":{\"x\":100,\"y\":110},\"nose_left_contour3\":{\"x\":90,\"y\":108},\"nose_right_contour3\":{\"x\":110,\"y\":108},"
                + "\"mouth_left_corner\":{\"x\":85,\"y\":135},\"mouth_right_corner\":{\"x\":115,\"y\":135},"
                + "\"mouth_lower_lip_left_contour2\":{\"x\":90,\"y\":145},\"mouth_lower_lip_right_contour2\":{\"x\":110,\"y\":145}}";
        LandmarkView view = new LandmarkView(context);
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        view.setBitmap(photo);
        int green = context.getColor(R.color.green_a700);
        // Without landmarks no green is drawn, so every green pixel later comes from the guides.
        assertEquals(0, count(draw(view, 200, 200), green));

        view.setLandmark(new Gson().fromJson(json, Landmark.class));
        Bitmap drawn = draw(view, 200, 200);
        // The eye line is dashed from 1.5 eye distances left of the left eye (x = 20).
        assertEquals(green, drawn.getPixel(25, 80));
        // On row 80, x 25 falls on a dash, x 35 in a gap and x 10 before the start, which pins
        // both the dash pattern and the starting point.
        assertEquals(Color.WHITE, drawn.getPixel(35, 80));
        assertEquals(Color.WHITE, drawn.getPixel(10, 80));
        // A vertical guide at the left nose contour reaches down to the lower lip.
        assertTrue(count(drawn, green) > 200);
    }

    /** Traced faces: the path animates from hidden to fully drawn, then reports its end. */
    @Test
    public void pathViewAnimatesToTheEnd() {
        PathView view = new PathView(context);
        // Drawn once first so the view has its size before the source size and path are set.
        draw(view, 100, 100);
        // A source size equal to the view size maps point coordinates one to one onto pixels.
        view.setSourceSize(100, 100);
        boolean[] ended = {false};
        view.animatePath(Arrays.asList(new Point(10, 50), new Point(30, 20), new Point(50, 10),
                new Point(70, 20), new Point(90, 50)), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ended[0] = true;
            }
        });
        // Snapshot taken right after starting, before any animation time passes.
        Bitmap start = draw(view, 100, 100);
        // 2600 ms of fake time lets the animation reach its end and call the listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertTrue(ended[0]);
        Bitmap end = draw(view, 100, 100);
        // The dots show from the start; the lines only at the end.
        assertTrue(count(end, Color.WHITE) > count(start, Color.WHITE) + 40);
        // (20, 35) is midway between (10, 50) and (30, 20); it is not white at the start, when no
        // line is drawn yet.
        assertNotEquals(Color.WHITE, start.getPixel(20, 35));
        // (40, 15) is midway between (30, 20) and (50, 10); OR-ing in full alpha compares only the
        // color channels, since line edges may be partly transparent.
        assertEquals(Color.WHITE, end.getPixel(40, 15) | 0xFF000000);
    }

    /** Comparison ring: progress 25 of 100 sweeps a quarter turn from the top. */
    @Test
    public void circularProgressBarSweepsProgressAngle() {
        CircularProgressBar bar = new CircularProgressBar(context);
        // With the track hidden, only the progress arc is colored and every pixel off the arc
        // stays transparent zero.
        bar.setTrackVisible(false);
        bar.setProgressColor(Color.BLUE);
        bar.setProgressWidth(10);
        // A 100 ms animation ends within the 200 ms of idling, so the arc is drawn at its final
        // sweep.
        bar.setAnimationDuration(100);
        bar.setProgress(25);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // 25 of 100 is a 90 degree sweep, from the top to the right side, so the top right is
        // colored while the top left and bottom are not.
        Bitmap drawn = draw(bar, 100, 100);
        // Right of the top: drawn; left of the top and the bottom: not.
        assertEquals(Color.BLUE, drawn.getPixel(65, 8));
        assertEquals(Color.BLUE, drawn.getPixel(92, 35));
        assertEquals(0, drawn.getPixel(35, 8));
        assertEquals(0, drawn.getPixel(50, 92));
    }

    /** Beauty analysis gauges: a vertical IndexView fills from the bottom by its percent. */
    @Test
    public void indexViewFillsFromTheBottom() {
        IndexView view = new IndexView(context);
        view.setPercent(0.5f);
        // 400 ms of idling lets any fill animation finish before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Bitmap drawn = draw(view, 10, 200);
        int accent = context.getColor(R.color.colorAccent);
        // On a 200 px tall view, 0.5 fills rows 100 to 199: y 190 and 110 lie inside, and y 90
        // above stays transparent.
        assertEquals(accent, drawn.getPixel(5, 190));
        assertEquals(accent, drawn.getPixel(5, 110));
        assertEquals(0, drawn.getPixel(5, 90));
    }

    /** Aging screen controls: while intercepting, touches never reach the children. */
    @Test
    public void controlLayoutSwallowsTouchesWhileIntercepting() {
        ControlLayout layout = new ControlLayout(context);
        View child = new View(context);
        int[] touches = {0};
        // The listener counts each event it receives and consumes it; one tap is two events, so a
        // count of 2 means both down and up arrived.
        child.setOnTouchListener((v, event) -> ++touches[0] > 0);
        layout.addView(child, 100, 100);
        draw(layout, 100, 100);

        // While intercepting, the layout takes the events itself, so the child's counter stays 0.
        layout.setIntercepting(true);
        tap(layout);
        assertEquals(0, touches[0]);
        layout.setIntercepting(false);
        tap(layout);
        assertEquals(2, touches[0]);
        assertFalse(layout.isIntercepting());
    }

    /** Gender, save/share-as and share dialogs: one shown again after it was closed comes up and works. */
    @Test
    public void dialogsShowAgainAfterClosing() {
        MenuActivity host = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Each method reference binds its builder when the array is built, so running it again
        // shows the same configured builder after its dialog was dismissed.
        Runnable[] shows = {
                GenderChooserDialog.create(host).setMaleClickListener(v -> { }).setFemaleClickListener(v -> { })::show,
                ImageOrVideoDialog.create(host).setImageClickListener(v -> { }).setVideoClickListener(v -> { })::show,
                ShareDialog.create(host).setInstaClickListener(v -> { })::show};
        // Matched to shows by index: the row tapped in each dialog.
        int[] rows = {R.id.imgMale, R.id.ln_image, R.id.ln_share_insta};
        for (int i = 0; i < shows.length; i++) {
            shows[i].run();
            // Dismissed from outside rather than by a row, before the second show.
            ShadowDialog.getLatestDialog().dismiss();
            shows[i].run();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(rows[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
    }

    /**
     * Only the down is asserted as handled, because handling the down decides whether the view
     * receives the rest of the gesture.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0)));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 50, 0));
    }
}
