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
import android.os.SystemClock;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import facetechstudio.face.reading.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    private static final String[] MODELS = {"female_model", "male_model", "model_bbboy", "model_bbgirl", "old_mask", "triangle"};

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field instance = SharedPrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("firebase.storage.dir");
    }

    /** Writes future_me/future_me.json listing two served files for each model, plus extra entries. */
    private void writeStorage(String extraTriangleEntry) throws Exception {
        File served = storage.newFolder("served");
        StringBuilder json = new StringBuilder("{");
        for (String model : MODELS) {
            json.append(json.length() > 1 ? "," : "").append('"').append(model).append("\":{");
            for (int i = 0; i < 2; i++) {
                File file = new File(served, model + i + ".txt");
                Files.write(file.toPath(), (model + " " + i).getBytes(StandardCharsets.UTF_8));
                json.append(i > 0 ? "," : "").append("\"k").append(i).append("\":{\"name\":\"").append(model)
                        .append(i).append(".txt\",\"path\":\"").append(file.toURI()).append("\"}");
            }
            if (model.equals("triangle") && extraTriangleEntry != null) {
                json.append(",\"bad\":").append(extraTriangleEntry);
            }
            json.append('}');
        }
        File jsonFile = new File(storage.newFolder("future_me"), "future_me.json");
        Files.write(jsonFile.toPath(), json.append('}').toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + 10_000;
        while (!done.getAsBoolean() && SystemClock.uptimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean allDownloaded() {
        for (String model : MODELS) {
            for (int i = 0; i < 2; i++) {
                if (!new File(app.getFilesDir(), model + "/" + model + i + ".txt").isFile()) return false;
            }
        }
        return true;
    }

    private void runService(Intent intent) {
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    /** Download: with a network the service fetches every listed file, the screen shows the percent and opens Main. */
    @Test
    public void downloadsEveryFileThenOpensMain() throws Exception {
        writeStorage(null);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class,
                new Intent(app, DownloadActivity.class).putExtra("data_version_key", 3)).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(3, service.getIntExtra("data_version_key", 0));

        runService(service);
        waitFor(activity::isFinishing);
        assertTrue(allDownloaded());
        assertArrayEquals("triangle 1".getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(new File(app.getFilesDir(), "triangle/triangle1.txt").toPath()));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertTrue(((TextView) activity.findViewById(R.id.tv)).getText().toString().endsWith("(100%) ..."));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, AppSettings.getDataVersion());
    }

    /** Download, error path: a listed name that leaves its model folder is refused; the rest download. */
    @Test
    public void nameLeavingItsFolderIsRefused() throws Exception {
        File outside = new File(app.getFilesDir(), "escaped.txt");
        File source = storage.newFile("escaped.txt");
        Files.write(source.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        writeStorage("{\"name\":\"../escaped.txt\",\"path\":\"" + source.toURI() + "\"}");
        runService(new Intent(app, DownloadService.class).putExtra("data_version_key", 3));
        waitFor(this::allDownloaded);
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
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedService());

        dialog.findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }
}
