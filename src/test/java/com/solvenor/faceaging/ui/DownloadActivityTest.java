/*
 * Tests the data download: DownloadActivity checks the network, starts DownloadService with the
 * data version, shows progress and opens Main, while the service reads future_me/future_me.json
 * and copies each listed file into a folder per model under the app's files directory. The storage
 * root is a temporary folder named by the firebase.storage.dir property, so listed paths can be
 * file URIs or a local HTTP server. The service is run by hand with runService after the activity
 * asks for it, and waitFor polls while its threads fetch. Success is judged by the files on disk
 * and by the data version saved in AppSettings.
 */
package com.solvenor.faceaging.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.solvenor.faceaging.processing.AppSettings;
import com.solvenor.faceaging.processing.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import facetechstudio.face.reading.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    /**
     * The six model folders the list must name; each gets a JSON object of entries with a name and
     * a path.
     */
    private static final String[] MODELS = {"female_model", "male_model", "model_bbboy", "model_bbgirl", "old_mask", "triangle"};

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The SharedPrefs singleton is dropped so it is built again on this test's application and
        // no value from an earlier test is read.
        Field instance = SharedPrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Every storage path below is relative to this temporary root; tearDown clears the
        // property again.
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("firebase.storage.dir");
    }

    /** Writes future_me/future_me.json listing two served files for each model, plus extra entries. */
    private void writeStorage(String extraTriangleEntry) throws Exception {
        // newFolder throws if the folder exists, so writeStorage can be called only once per test.
        File served = storage.newFolder("served");
        StringBuilder json = new StringBuilder("{");
        for (String model : MODELS) {
            // A length above 1 means an entry already follows the opening brace, so a comma is
            // needed first.
            json.append(json.length() > 1 ? "," : "").append('"').append(model).append("\":{");
            for (int i = 0; i < 2; i++) {
                File file = new File(served, model + i + ".txt");
                Files.write(file.toPath(), (model + " " + i).getBytes(StandardCharsets.UTF_8));
                json.append(i > 0 ? "," : "").append("\"k").append(i).append("\":{\"name\":\"").append(model)
                        .append(i).append(".txt\",\"path\":\"").append(file.toURI()).append("\"}");
            }
            if (model.equals("triangle") && extraTriangleEntry != null) {
                // The extra entry goes into triangle after its two good ones, under the key bad.
                json.append(",\"bad\":").append(extraTriangleEntry);
            }
            json.append('}');
        }
        File jsonFile = new File(storage.newFolder("future_me"), "future_me.json");
        Files.write(jsonFile.toPath(), json.append('}').toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000; // the looper's clock stands still while it idles
        // Sleeps in real time for the service's threads and idles the looper so their posted
        // updates reach the screen; the final assert fails after 10 seconds.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean allDownloaded() {
        for (String model : MODELS) {
            for (int i = 0; i < 2; i++) {
                // Twelve files in all, each in the folder named after its model.
                if (!new File(app.getFilesDir(), model + "/" + model + i + ".txt").isFile()) return false;
            }
        }
        return true;
    }

    private void runService(Intent intent) {
        // create, then onStartCommand with flags 0 and start id 1, as the system would do after
        // startService.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    /** Download: with a network the service fetches every listed file, the screen (left and returned to) shows the percent and opens Main once. */
    @Test
    public void downloadsEveryFileThenOpensMain() throws Exception {
        writeStorage(null);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class,
                new Intent(app, DownloadActivity.class).putExtra("data_version_key", 3)).setup().pause().resume().get();
        // The activity only asks for the service; runService then runs it.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(3, service.getIntExtra("data_version_key", 0));

        runService(service);
        waitFor(activity::isFinishing);
        assertTrue(allDownloaded());
        assertArrayEquals("triangle 1".getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(new File(app.getFilesDir(), "triangle/triangle1.txt").toPath()));
        // The bar and text reach 100% once the last of the 12 files is written.
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertTrue(((TextView) activity.findViewById(R.id.tv)).getText().toString().endsWith("(100%) ..."));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // No second start of Main follows the first, despite the pause and resume.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The version from the screen's intent is saved only after every file has arrived.
        assertEquals(3, AppSettings.getDataVersion());
    }

    /** Download, error path: a listed file, or the list, that can't be fetched ends in the "connect" dialog, not Main; "try again" downloads anew. */
    @Test
    public void failedFileShowsDialogAndTryAgainDownloadsAnew() throws Exception {
        // A listed file that doesn't exist, so its fetch fails while the 12 others succeed.
        writeStorage("{\"name\":\"gone.txt\",\"path\":\"" + new File(storage.getRoot(), "gone.txt").toURI() + "\"}");
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        runService(shadowOf(app).getNextStartedService());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(allDownloaded());
        assertEquals(app.getString(R.string.connect_internet), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The version stays 0 because one file failed.
        assertEquals(0, AppSettings.getDataVersion());

        // Try again starts the service anew rather than retrying within the old run.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), again.getComponent().getClassName());

        // The list itself can't be read: the dialog again, and the service ends.
        Files.delete(new File(storage.getRoot(), "future_me/future_me.json").toPath());
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, again).create().startCommand(0, 1);
        // The service stops itself once the list can't be read, so both conditions must hold.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && shadowOf(service.get()).isStoppedBySelf());
    }

    /** Download: the service stays started until its downloads end, each read on the one connection its timeouts are set on. */
    @Test
    public void serviceStaysUntilDownloadsEnd() throws Exception {
        AtomicInteger connections = new AtomicInteger();
        CountDownLatch reply = new CountDownLatch(1);
        // Port 0 takes any free port on loopback, with a backlog of 50.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Accepts until close makes accept throw, counting connections and answering each on its
        // own daemon thread.
        Thread serving = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    connections.incrementAndGet();
                    Thread answer = new Thread(() -> answer(socket, reply));
                    answer.setDaemon(true);
                    answer.start();
                }
            } catch (IOException closed) {
                // the test is over
            }
        });
        serving.setDaemon(true);
        serving.start();
        try {
            StringBuilder json = new StringBuilder("{");
            for (String model : MODELS) {
                json.append(json.length() > 1 ? "," : "").append('"').append(model).append("\":{");
                if (model.equals("triangle")) {
                    // Only triangle lists a file, served over HTTP; the other models are empty
                    // objects.
                    json.append("\"k\":{\"name\":\"served.txt\",\"path\":\"http://127.0.0.1:").append(server.getLocalPort()).append("/served.txt\"}");
                }
                json.append('}');
            }
            File jsonFile = new File(storage.newFolder("future_me"), "future_me.json");
            Files.write(jsonFile.toPath(), json.append('}').toString().getBytes(StandardCharsets.UTF_8));
            ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                    new Intent(app, DownloadService.class).putExtra("data_version_key", 3)).create().startCommand(0, 1);
            waitFor(() -> connections.get() > 0);
            // Leaves the service time to stop itself too early while the reply is held back.
            Thread.sleep(300);
            assertFalse(shadowOf(service.get()).isStoppedBySelf());

            // Releases the held reply; the service must then save version 3 and stop itself.
            reply.countDown();
            waitFor(() -> AppSettings.getDataVersion() == 3);
            waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
            assertArrayEquals("served".getBytes(StandardCharsets.UTF_8),
                    Files.readAllBytes(new File(app.getFilesDir(), "triangle/served.txt").toPath()));
            // One connection shows the file was read on the connection first opened, with no
            // second request.
            assertEquals(1, connections.get());
        } finally {
            server.close();
        }
    }

    /** Reads one HTTP request, then once told to, answers "served". */
    private static void answer(Socket socket, CountDownLatch reply) {
        try (Socket s = socket) {
            BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
            // Reads header lines up to the blank one that ends the request, without parsing them.
            for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                // headers
            }
            // Blocks until the test releases the latch.
            reply.await();
            // HTTP/1.0 with a Content-Length of 6, the length of "served".
            s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 6\r\n\r\nserved".getBytes(StandardCharsets.US_ASCII));
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    /** Download, error path: a listed name that leaves its model folder is refused; the rest download. */
    @Test
    public void nameLeavingItsFolderIsRefused() throws Exception {
        // From the triangle folder, ../escaped.txt would resolve to this file directly in the
        // files directory.
        File outside = new File(app.getFilesDir(), "escaped.txt");
        File source = storage.newFile("escaped.txt");
        Files.write(source.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        writeStorage("{\"name\":\"../escaped.txt\",\"path\":\"" + source.toURI() + "\"}");
        runService(new Intent(app, DownloadService.class).putExtra("data_version_key", 3));
        waitFor(this::allDownloaded);
        // Waits a little past the twelve good files so the refused entry has been handled before
        // the check.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(outside.exists());
        // The refused file never counts, so the download is not reported finished.
        assertEquals(0, AppSettings.getDataVersion());
    }

    /** Download: without a network the "connect to the internet" dialog shows; "try again" checks again. */
    @Test
    public void noNetworkShowsDialogAndTryAgainChecksAgain() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the screen shows the dialog instead of starting the service.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedService());

        dialog.findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the network still missing, try again shows the dialog again and starts nothing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedService());

        // A connected Wi-Fi network lets the next try start the service.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Starting the service leaves the screen open to show progress.
        assertFalse(activity.isFinishing());
    }
}
