/*
 * Renders a video that cross-fades from one image to another with jcodec on a background thread,
 * and reports progress and the outcome to a listener. One shared instance holds the listener and a
 * cancel flag; render clears the flag and starts the work, and cancel stops the frame loop at its
 * next check. Each frame draws the first image, overlays the second with rising alpha, adds a
 * numbered caption and is encoded.
 */
package com.solvenor.faceaging.processing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import org.jcodec.api.android.AndroidSequenceEncoder;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Rational;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class VideoRenderer {
    private static final String TAG = "VideoRenderer";
    private static final int TARGET_SIZE = 1024; // image size
    private static final int FRAME_DIVISOR = 4;
    private RenderListener listener;
    /**
     * Volatile, so the worker thread sees a cancel set from another thread.
     */
    private volatile boolean cancelled;
    private static VideoRenderer instance;

    private VideoRenderer() {

    }

    public static VideoRenderer getInstance() {
        if (instance == null) instance = new VideoRenderer();
        return instance;
    }

    public void render(String outputFilePath, Bitmap image1, Bitmap image2, int numFrames, RenderListener listener) {
        this.listener = listener;
        cancelled = false;
        new Thread(() -> renderInBackground(outputFilePath, image1, image2, numFrames)).start();
    }

    private void renderInBackground(String outputPath, Bitmap image1, Bitmap image2, int numFrames) {
        renderToVideo(outputPath, image1, image2, numFrames);
    }

    private void renderToVideo(String outputFilePath, Bitmap image1, Bitmap image2, int numFrames) {
        SeekableByteChannel channel = null;
        try {
            channel = NIOUtils.writableFileChannel(outputFilePath);

            float ratio = image1.getWidth() * 1f / image1.getHeight();
            // The height is fixed at 1024 and the width follows the first image's aspect ratio;
            // for example, a 3000×4000 image gives 768. The second image is scaled to the same
            // size even if its ratio differs.
            int width = (int) (TARGET_SIZE * ratio);
            // Rounds an odd width down to an even one, for example 767 to 766.
            if (width % 2 != 0) width--;
            image1 = Bitmap.createScaledBitmap(image1, width, TARGET_SIZE, true);
            image2 = Bitmap.createScaledBitmap(image2, width, TARGET_SIZE, true);
            Bitmap result = image1.copy(image1.getConfig(), true);

            Canvas canvas = new Canvas(result);
            Paint imagePaint = new Paint();
            Paint textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setShadowLayer(4, 0, 0, Color.BLACK);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(40.f);
            textPaint.setFilterBitmap(true);

            imagePaint.setAlpha(255);
            canvas.drawBitmap(image1, new Matrix(), imagePaint);

            // Uses numFrames / 4 frames per second, so the video lasts about four seconds; for
            // example, 40 frames play at 10 fps.
            int frameRate = numFrames / FRAME_DIVISOR;
            AndroidSequenceEncoder encoder = new AndroidSequenceEncoder(channel, Rational.R(frameRate, 1));
            for (int i = 1; i <= numFrames; i++) {
                Log.d(TAG, "renderToVideo: i = " + i);
                if (cancelled) break;
                if (listener != null) {
                    // Reports the percentage of frames started; frame 5 of 20 reports 25.
                    listener.onProgress((int) (i * 1f / numFrames * 100));
                }
                canvas.drawColor(Color.BLACK);
                imagePaint.setAlpha(255);
                canvas.drawBitmap(image1, new Matrix(), imagePaint);
                // Alpha rises by 255/140 per frame; frame 70 draws the second image at 127 of 255.
                imagePaint.setAlpha((int) (i * 1f / 140 * 255));
                canvas.drawBitmap(image2, new Matrix(), imagePaint);
                // At y = 974 the caption sits 50 px above the bottom edge and is centred
                // horizontally because of Align.CENTER.
                canvas.drawText(String.format(Locale.US,"%d year later", i), width / 2f, 974, textPaint);
                encoder.encodeImage(result);
            }
            result.recycle();
            // finish also runs after a cancel, so the frames encoded so far are written before
            // onCancelled is called.
            encoder.finish();

            if (cancelled && listener != null) {
                listener.onCancelled();
            } else {
                if (listener != null) listener.onComplete(outputFilePath);
            }

        } catch (FileNotFoundException e) {
            if (listener != null) listener.onError(e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            if (listener != null) listener.onError(e.getMessage());
            e.printStackTrace();
        } finally {
            // The channel is closed on success and on error.
            NIOUtils.closeQuietly(channel);
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public interface RenderListener {
        void onProgress(int progress);

        void onCancelled();

        void onComplete(String filePath);

        void onError(String errMsg);
    }
}
