/*
 * Fades a view's alpha toward a target in steps run on this handler's thread, and tells an
 * optional listener each new value and when the fade ends. animateTo works out the per-frame step
 * and reschedules the single shared ticker. The ticker adds the step every 100 ms and reposts
 * itself until the target is reached.
 */
package com.solvenor.faceaging.processing;

import android.os.Handler;
import android.util.Log;
import android.view.View;

public class AlphaAnimator extends Handler {
    private static final String TAG = "AlphaAnimator";
    private static final int DURATION_MS = 1000;
    private static final int FRAME_DELAY_MS = 100;
    private View view;
    private float currentAlpha;
    private float step;
    private AlphaTicker ticker;
    private float targetAlpha;
    private AlphaListener listener;

    public AlphaAnimator(View view) {
        this.view = view;
        this.currentAlpha = 0f;

        ticker = new AlphaTicker(this);
    }

    public void animateTo(float targetAlpha) {
        this.targetAlpha = targetAlpha;
        // Spreads the change over 1000 / 100 = 10 frames, so a fade from 0 to 1 steps by 0.1 and
        // one from 1 to 0.5 steps by -0.05.
        this.step = (this.targetAlpha - this.currentAlpha)
                / (DURATION_MS / FRAME_DELAY_MS);
        // Removing the pending tick keeps only one run going when the target changes mid-fade, and
        // the new run starts from the current alpha.
        removeCallbacks(ticker);
        postDelayed(ticker, FRAME_DELAY_MS);
    }

    private class AlphaTicker implements Runnable {
        private Handler handler;

        public AlphaTicker(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            currentAlpha += step;
            // The product becomes non-negative once alpha reaches or passes the target, in either
            // direction, and the alpha is then snapped to the target; a zero step ends on the
            // first tick.
            if ((currentAlpha - targetAlpha) * step >= 0) {
                currentAlpha = targetAlpha;
                applyAlpha();
                if (listener != null) {
                    listener.onAlphaChanged(currentAlpha);
                    listener.onAnimationEnd();
                }
            } else {
                applyAlpha();
                if (listener != null) listener.onAlphaChanged(currentAlpha);
                handler.postDelayed(this, FRAME_DELAY_MS);
            }
        }
    }
    public void setListener(AlphaListener listener) {
        this.listener = listener;
    }

    private void applyAlpha() {
        Log.d(TAG, "changeAlpha: current = " + currentAlpha + " target = " + targetAlpha);

        view.setAlpha(currentAlpha);
    }

    public interface AlphaListener {
        void onAnimationEnd();
        void onAlphaChanged(float newAlpha);
    }
}
