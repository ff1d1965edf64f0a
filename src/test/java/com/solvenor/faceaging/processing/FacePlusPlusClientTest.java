/*
 * Robolectric test that drives FacePlusPlusClient against a local HTTPS server started from
 * FacePlusPlusStandIn for each test. It covers detection with landmarks, an empty detection on a
 * blank image, a comparison of two drawn ovals, and a beauty-score call keyed by the face_token
 * from the first detection. The reply helper turns each callback-based request into a blocking
 * call that returns the JSON string, which Gson then parses into the model classes. Finally it
 * checks that the client's temporary upload files vanish from the app's files directory.
 */
package com.solvenor.faceaging.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Pair;

import com.google.gson.Gson;
import com.solvenor.faceaging.facepp.FacePlusPlusStandIn;
import com.solvenor.faceaging.models.Attributes;
import com.solvenor.faceaging.models.Face;
import com.solvenor.faceaging.models.FaceComparison;
import com.solvenor.faceaging.models.FaceDetection;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class FacePlusPlusClientTest {
    /**
     * Replaced in every test by startStandIn and stopped by stopStandIn, so no server outlives its
     * test.
     */
    private HttpsServer server;

    // Started per test, once Robolectric has put Conscrypt first: the default SSLContext is then
    // Conscrypt's for server and client (the JDK's own TLS fails to start under Conscrypt).
    @Before
    public void startStandIn() throws Exception {
        // Port 0 is passed in, and the real port is read back from the server's bound address on
        // the next line.
        server = FacePlusPlusStandIn.start(0);
        // Loopback address plus the server's actual port, set as a JVM-wide system property before
        // any request in the test runs.
        System.setProperty("facepp.url", "https://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopStandIn() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }

    // The Face++ jobs: detect (face, landmark; none on a plain image), compare, beauty score by face_token.
    @Test
    public void detectCompareAndAnalyzeReachFacePlusPlus() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The extra form field sent with detection; the landmark assertions below need its reply.
        Pair<String, String> landmarks = new Pair<>("return_landmark", "2");
        Bitmap face = face();
        FaceDetection detection = new Gson().fromJson(
                reply(c -> FacePlusPlusClient.detectFaceFromBitmap(context, face, landmarks, c)), FaceDetection.class);
        assertEquals(1, detection.getFaces().size());
        Face found = detection.getFaces().get(0);
        // Assumes image coordinates, where the left eye centre lies at a smaller x than the right.
        assertTrue(found.getLandmark().getLeft_eye_center().getX() < found.getLandmark().getRight_eye_center().getX());

        // Same size as face() but with no oval, so a detector finding nothing returns an empty
        // faces list, not an error.
        Bitmap plain = Bitmap.createBitmap(200, 240, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.WHITE);
        assertEquals(0, new Gson().fromJson(reply(c -> FacePlusPlusClient.detectFaceFromBitmap(context, plain, landmarks, c)),
                FaceDetection.class).getFaces().size());

        FaceComparison comparison = new Gson().fromJson(
                reply(c -> FacePlusPlusClient.compareFaces(context, null, face, null, face(), c)), FaceComparison.class);
        assertEquals(1, comparison.getFaces1().size());
        assertTrue(comparison.getConfidence() > 95);

        // Depends on the detection above: the face_token found there is the only input, and the
        // reply is parsed with the same FaceDetection model.
        Attributes attributes = new Gson().fromJson(reply(c -> FacePlusPlusClient.getBeautyScore(context, found.getFaceToken(), c)),
                FaceDetection.class).getFaces().get(0).getAttributes();
        assertNotNull(attributes.getGender());
        assertNotNull(attributes.getSkinstatus());

        // The JPEGs written for the uploads are deleted once sent (on the client's thread, after its callback).
        long deadline = System.currentTimeMillis() + 5000;
        while (context.getFilesDir().list().length > 0 && System.currentTimeMillis() < deadline) Thread.sleep(20);
        assertEquals(0, context.getFilesDir().list().length);
    }

    /** A solid oval on a plain background. */
    private static Bitmap face() {
        Bitmap bitmap = Bitmap.createBitmap(200, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(200, 150, 120));
        new Canvas(bitmap).drawOval(50, 40, 150, 200, paint);
        return bitmap;
    }

    /** Runs one request and waits for its callback, which the client calls on its own thread. */
    private static String reply(Consumer<FacePlusPlusClient.FaceCallback> request) throws InterruptedException {
        // One count is enough, since each request ends in exactly one of onSuccess or onError.
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> output = new AtomicReference<>();
        // The callback may run on another thread, so the reply passes through an AtomicReference
        // instead of a plain local.
        request.accept(new FacePlusPlusClient.FaceCallback() {
            @Override
            public void onSuccess(String reply) {
                output.set(reply);
                done.countDown();
            }

            @Override
            public void onError() {
                done.countDown();
            }
        });
        // Fails the test if no callback arrives within 30 seconds.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // An onError call releases the latch without setting output, so this assertion is where an
        // error reply fails the test.
        assertNotNull(output.get());
        return output.get();
    }
}
