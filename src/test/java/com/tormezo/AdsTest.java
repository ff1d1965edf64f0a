/*
 * Robolectric test of the ad wrappers when no ad can load: the shared InterstitialManager is
 * initialized and a MyBannerView is built, then the main looper is idled so the banner's failed
 * loads are delivered before the checks.
 */
package com.tormezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Every screen waits on the interstitial; with no ad loaded it closes at once. */
    @Test
    public void interstitialWithNoAdClosesAtOnceAndBannerHidesItself() {
        InterstitialManager manager = InterstitialManager.getInstance();
        manager.init(context);
        MyBannerView banner = new MyBannerView(context);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Facebook fails twice, then AdMob fails: the banner gives up and hides.
        shadowOf(Looper.getMainLooper()).idle();

        // Counts close callbacks: exactly one means show called it once, synchronously, because no
        // ad was ready.
        AtomicInteger closed = new AtomicInteger();
        manager.show(context, closed::incrementAndGet);
        assertFalse(manager.isAdReady());
        assertEquals(1, closed.get());
        // Checked after the looper idle above, by which time the banner has received its load
        // failures.
        assertEquals(View.GONE, banner.getVisibility());
    }
}
