/*
 * Robolectric tests for VideoRenderer, the shared singleton that encodes a fade between two
 * bitmaps into an MP4 file and reports through a RenderListener. A full render is checked for
 * progress, completion path, file size and frame count read back with the jcodec demuxer. A render
 * cancelled on its first progress report must end with onCancelled and nothing more.
 */
package com.solvenor.faceaging.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoRendererTest {

    private static Bitmap solid(int color) {
        // Both end frames share one size and are solid colours, so blue to yellow is the whole
        // fade.
        Bitmap bitmap = Bitmap.createBitmap(120, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Video export: an mp4 of numFrames frames, progress up to 100, then onComplete(path). */
    @Test
    public void renderWritesMp4() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fade.mp4");
        FaceProcessorTest.Recorder video = new FaceProcessorTest.Recorder();
        // Eight frames are requested, the count the demuxer must read back below.
        VideoRenderer.getInstance().render(out.getPath(), solid(Color.BLUE), solid(Color.YELLOW), 8, video);
        assertEquals("complete", video.await());
        assertEquals(out.getPath(), video.result);
        assertTrue(video.events.contains("progress 100"));
        assertTrue(out.length() > 0);
        SeekableByteChannel channel = NIOUtils.readableChannel(out);
        try {
            // The channel is closed in finally so the file handle is released even when the
            // assertion fails.
            assertEquals(8, MP4Demuxer.createMP4Demuxer(channel).getVideoTrack().getMeta().getTotalFrames());
        } finally {
            channel.close();
        }
    }

    /** Video export: cancel() during the render stops it with onCancelled, not onComplete. */
    @Test
    public void cancelStopsRender() {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cancelled.mp4");
        FaceProcessorTest.Recorder video = new FaceProcessorTest.Recorder() {
            @Override
            public void onProgress(int progress) {
                super.onProgress(progress);
                // cancel() is called from inside the renderer's own progress callback, at the
                // first report.
                VideoRenderer.getInstance().cancel();
            }
        };
        VideoRenderer.getInstance().render(out.getPath(), solid(Color.BLUE), solid(Color.YELLOW), 8, video);
        assertEquals("cancelled", video.await());
        // The exact list allows only one progress report, 12, then the cancellation: no later
        // progress and no complete.
        assertEquals("[progress 12, cancelled]", video.events.toString());
    }
}
