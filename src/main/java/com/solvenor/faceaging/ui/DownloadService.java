package com.solvenor.faceaging.ui;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvenor.faceaging.models.FirebaseObject;
import com.solvenor.faceaging.processing.AppSettings;
import com.solvenor.faceaging.processing.FileUtils;

import facetechstudio.face.reading.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads future_me/future_me.json from Firebase Storage and collects the files listed under each
 * model name. It downloads them on separate threads, starting at most BATCH_SIZE at first, and
 * each download that ends, completed or failed, starts the next pending one.
 */
public class DownloadService extends IntentService {
    private static final String TAG = "DownloadService";

    /**
     * For example, 25 items start 10 threads, and every completion starts one more until all 25
     * have begun.
     */
    private static final int BATCH_SIZE = 10;

    private String[] MODEL_NAMES = {"female_model", "male_model", "model_bbboy", "model_bbgirl", "old_mask", "triangle"};

    private int downloadedCount = 0;
    private int failedCount = 0;
    private boolean listed = false;

    private List<Pair<String, FirebaseObject>> pendingItems = new ArrayList<>();//list of model name and Firebase object pair

    public static final String ACTION_PUSH_PERCENT = "push_percent";
    public static final String ACTION_FINISH = "finish";
    public static final String ACTION_FAILED = "failed";
    public static final String EXTRA_PERCENT = "percent_key";


    private int lastIndex = 0;
    private int dataVersion = 1;


    public DownloadService() {
        super("download");
        // If the process dies before onHandleIntent returns, the intent is delivered again.
        setIntentRedelivery(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // set as foreground service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    "download_chanel", getString(R.string.downloading_ai_data), NotificationManager.IMPORTANCE_LOW));
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, "download_chanel")
                            .setContentTitle(getString(R.string.downloading_ai_data))
                            .setSmallIcon(R.mipmap.ic_launcher);
            Notification notification = mBuilder.build();
            startForeground(1, notification);

        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        startDownloads();

        if (intent != null) {
            dataVersion = intent.getIntExtra("data_version_key", 1);
        }

        // The downloads run on their own threads: the service stays started, in the foreground,
        // until the list is read and every item on it has ended.
        synchronized (this) {
            while (!listed || downloadedCount + failedCount < pendingItems.size()) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void startDownloads() {

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference jsonRef = storage.getReference().child("future_me/future_me.json");
        // The JSON is read fully into memory. getBytes fails for a file larger than 1 MiB
        // (1,048,576 bytes).
        final long ONE_MEGABYTE = 1024 * 1024 * 1;
        jsonRef.getBytes(ONE_MEGABYTE).addOnSuccessListener(this::onJsonLoaded).addOnFailureListener(this::onJsonFailed);
    }

    private synchronized void onJsonFailed(Exception e) {
        e.printStackTrace();
        listed = true;
        broadcastFailed();
        notifyAll();
    }

    private synchronized void onJsonLoaded(byte[] bytes) {

        String json = new String(bytes);
        Log.d(TAG, "onSuccess: json" + json);

        //parse Json and collect the objects of every model
        for (String modelName : MODEL_NAMES) {
            List<FirebaseObject> foList = parseFirebaseObjects(json, modelName);
            // A model with no entries adds nothing to pendingItems.
            if (foList.size() > 0) {
                for (FirebaseObject o : foList) {
                    pendingItems.add(new Pair<>(modelName, o));
                }
            }
        }


        // lastIndex holds the index of the last item already started. 25 items give 9, and 4 items
        // give 3. With no items it becomes -1, nothing starts, and no progress or finish is ever
        // broadcast.
        if (pendingItems.size() > BATCH_SIZE) {
            for (int i = 0; i < BATCH_SIZE; i++) {
                startDownloadTask(pendingItems.get(i));
            }
            lastIndex = BATCH_SIZE - 1;

        } else {
            for (int i = 0; i < pendingItems.size(); i++) {
                startDownloadTask(pendingItems.get(i));
            }
            lastIndex = pendingItems.size() - 1;
        }
        listed = true;
        notifyAll();
    }

    /**
     * Expects an object under modelName. Each of its values becomes a FirebaseObject, and the keys
     * are ignored.
     */
    private List<FirebaseObject> parseFirebaseObjects(String json, String modelName) {

        Gson gson = new Gson();

        List<FirebaseObject> foList = new ArrayList<>();

        JsonObject jsonObject = gson.fromJson(json, JsonObject.class); // just parse the json Object once
        JsonObject subObject = jsonObject.getAsJsonObject(modelName);
        for (Map.Entry<String, JsonElement> stringJsonElementEntry : subObject.entrySet()) {
            FirebaseObject o = gson.fromJson(stringJsonElementEntry.getValue(), FirebaseObject.class);
            foList.add(o);
        }
        Log.d(TAG, "getList: " + modelName + " : " + foList.size());
        return foList;
    }

    private void startDownloadTask(Pair<String, FirebaseObject> item) {

        new Thread(() -> downloadFile(item)).start();
    }

    private void downloadFile(Pair<String, FirebaseObject> item) {

        try {

            // Files are stored in a directory named by the model name, the pair's first element.
            File dir = FileUtils.getOrCreateDir(getApplicationContext(), item.first);
            File file = new File(dir, item.second.getName());
            // Rejects names such as "../x" that resolve outside the model directory. The exception
            // is caught below, so that item is skipped and never counted.
            if (!isInsideDir(dir, file)) {
                throw new IOException("File outside model directory: " + item.second.getName());
            }

            URL url = new URL(item.second.getPath());
            URLConnection conn = url.openConnection();
            // Both connecting and each single read give up after 30 seconds.
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
            conn.connect();//connect the file;

            //now get the data
            InputStream input = new BufferedInputStream(conn.getInputStream(), 8192);
            OutputStream output = new FileOutputStream(file);

            byte[] data = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            Log.d(TAG, "saveFile: " + file.getName());//log out saved file
            // An item counts only after its whole copy loop ends. An exception earlier counts it
            // as failed instead (below).
            // The threads share the counts, and the first wait here until onJsonLoaded has set lastIndex.
            synchronized (this) {
                downloadedCount++;

                broadcastProgress();

                // The finish is sent once the count equals the number of collected items, the
                // failure once every item has ended and one of them failed.
                if (downloadedCount == pendingItems.size()) {
                    broadcastFinished();
                } else if (downloadedCount + failedCount == pendingItems.size()) {
                    broadcastFailed();
                }

                // queue the next pending download, if any
                lastIndex++;
                if (lastIndex < pendingItems.size()) {
                    startDownloadTask(pendingItems.get(lastIndex));
                }
                notifyAll();
            }

            output.flush();
            output.close();
            input.close();


        } catch (Exception e) {
            e.printStackTrace();
            // A failed item ends too: the next pending one starts, and once every item has ended
            // the screen is told of the failure.
            synchronized (this) {
                failedCount++;
                if (downloadedCount + failedCount == pendingItems.size()) {
                    broadcastFailed();
                }
                lastIndex++;
                if (lastIndex < pendingItems.size()) {
                    startDownloadTask(pendingItems.get(lastIndex));
                }
                notifyAll();
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The appended
     * separator keeps a sibling such as "/data/model2" from matching the base "/data/model".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    private void broadcastProgress() {
        Intent intent = new Intent();
        intent.setAction(ACTION_PUSH_PERCENT);

        // Uses float division, then truncates. For example, 3 of 7 done gives 42.857, which
        // becomes 42. The value reaches 100 only when every item is counted.
        int percent = (int) ((downloadedCount / (float) pendingItems.size()) * 100);
        intent.putExtra(EXTRA_PERCENT, percent);
        sendBroadcast(intent);
    }

    private void broadcastFinished() {
        Intent intent = new Intent();
        intent.setAction(ACTION_FINISH);
        sendBroadcast(intent);
        // The data version is stored only once every item has been downloaded.
        AppSettings.setDataVersion(dataVersion);

    }

    private void broadcastFailed() {
        Intent intent = new Intent();
        intent.setAction(ACTION_FAILED);
        sendBroadcast(intent);
    }

}
