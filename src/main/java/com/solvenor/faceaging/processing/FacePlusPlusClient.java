/*
 * Sends face images to a remote face API's detect, compare and analyze endpoints and passes the
 * first reply line, or an error, to a callback. Images given as URLs or Uris are first loaded into
 * bitmaps with Glide on worker threads. Each bitmap is copied, halved until it fits in 2 MB,
 * written as a JPEG to a temporary file in app storage and uploaded as a multipart form with the
 * API key and secret from string resources. The analyze call instead posts URL-encoded fields for
 * an existing face token. Callbacks are called from the worker thread, not from the caller's
 * thread.
 */
package com.solvenor.faceaging.processing;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bumptech.glide.Glide;

import facetechstudio.face.reading.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;

public class FacePlusPlusClient {
    private static final String TAG = "FacePlusPlusClient";
    private static final String BASE_URL = "https://api-us.faceplusplus.com";

    /**
     * onSuccess gets the first line of the server reply. onError carries no detail and covers
     * load, file, network and non-OK failures.
     */
    public interface FaceCallback {
        void onSuccess(String output);

        void onError();
    }

    /**
     * Returns at once, so the caller, such as the UI thread, is not blocked by scaling, file I/O
     * or the upload.
     */
    public static void detectFaceFromBitmap(Context context, Bitmap bitmap, Pair<String, String> param, FaceCallback callback) {
        new Thread(() -> compressAndDetect(bitmap, context, param, callback)).start();
    }

    /**
     * param is a raw Pair here and passes unchanged to postDetect as one extra form field.
     */
    private static void compressAndDetect(Bitmap bitmap, Context context, Pair param, FaceCallback callback) {
        try {
            // halve the image until it takes at most 2 MB
            Bitmap resized = bitmap.copy(bitmap.getConfig(), true);
            // getByteCount is width × height × bytes per pixel. For example, a 2000×1500 ARGB_8888
            // image uses 12,000,000 bytes, halves to 1000×750 (3,000,000, still above 2,097,152)
            // and then to 500×375 (750,000), where the loop stops.
            while (resized.getByteCount() > 2 * 1024 * 1024) {
                resized = Bitmap.createScaledBitmap(resized, resized.getWidth() / 2, resized.getHeight() / 2, false);
            }

            // The temporary file is named after the current time in milliseconds and placed in the
            // app's private files directory.
            File f = new File(context.getFilesDir(), String.valueOf(System.currentTimeMillis()));
            FileOutputStream os = new FileOutputStream(f);
            // Quality 100 keeps the JPEG as sharp as possible; the upload size is limited by the
            // pixel halving above, not by compression.
            resized.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.close();
            // postDetect runs on this same thread and catches its own exceptions, so the delete
            // below runs only after the request has finished or failed.
            postDetect(context, f, param, callback);
            f.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (callback != null) callback.onError();
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) callback.onError();
        }
    }

    public static void detectFaceFromUrl(Context context, String url, Pair<String, String> param, FaceCallback callback) {
        new Thread(() -> loadAndDetect(context, url, param, callback)).start();
    }

    private static void loadAndDetect(Context context, String url, Pair param, FaceCallback callback) {
        try {
            // submit().get() blocks this worker thread until Glide has decoded the image; a load
            // failure arrives as ExecutionException and becomes onError.
            Bitmap bitmap = Glide.with(context).asBitmap()
                    .load(url).submit()
                    .get();
            // Starts a second thread for compression and upload, so this loader thread ends here.
            detectFaceFromBitmap(context, bitmap, param, callback);
        } catch (ExecutionException e) {
            e.printStackTrace();
            if (callback != null) callback.onError();
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (callback != null) callback.onError();
        }
    }


    /**
     * Posts credentials, one caller-chosen field and the image as a multipart request to the
     * detect endpoint.
     */
    private static void postDetect(Context context, File imageFile, Pair<String, String> param, FaceCallback callback) {
        try {
            String charset = "UTF-8";
            // If the facepp.url system property is set, it replaces BASE_URL as the host for this
            // and the other requests.
            MultipartUploader multipart = new MultipartUploader(System.getProperty("facepp.url", BASE_URL) + "/facepp/v3/detect", charset);
            multipart.addFormField("api_key", context.getString(R.string.api_key));
            multipart.addFormField("api_secret", context.getString(R.string.api_secret));
            // param.first is the field name and param.second its value, so callers choose which
            // extra detect option to send.
            multipart.addFormField(param.first, param.second);
            multipart.addFilePart("image_file", imageFile);
            List<String> response = multipart.finishRequest();

            Log.v(TAG, "SERVER REPLIED:");
            for (String line : response) {
                Log.v(TAG, "Line : " + line);
            }
            // Only the first reply line reaches the callback; all lines are logged above.
            if (callback != null) callback.onSuccess(response.get(0));
        } catch (Exception ex) {
            ex.printStackTrace();
            if (callback != null) callback.onError();
        }
    }

    /**
     * Chooses a path by which inputs are present, and a non-empty URL takes priority over the
     * bitmap on each side. For example, url1 set, url2 empty and bitmap2 present goes to
     * compareUrlWithBitmap. If either side has neither input, onError is called at once on the
     * caller's thread and no request is sent.
     */
    public static void compareFaces(Context context, String url1, Bitmap bitmap1, String url2, Bitmap bitmap2, FaceCallback callback) {
        if (!TextUtils.isEmpty(url1)) {
            if (!TextUtils.isEmpty(url2)) {
                compareUrls(context, url1, url2, callback);
            } else if (bitmap2 != null){
                compareUrlWithBitmap(context, url1, bitmap2, callback);
            } else {
                if (callback != null) callback.onError();
            }
        } else if (bitmap1 != null){
            if (!TextUtils.isEmpty(url2)) {
                compareBitmapWithUrl(context, bitmap1, url2, callback);
            } else if (bitmap2 != null){
                compareBitmaps(context, bitmap1, bitmap2, callback);
            } else {
                if (callback != null) callback.onError();
            }
        } else {
            if (callback != null) callback.onError();
        }
    }

    private static void compareUrls(Context context, String url1, String url2, FaceCallback callback) {
        new Thread(() -> loadAndCompareUrls(context, url1, url2, callback)).start();
    }

    /**
     * Loads both images one after the other, each blocking until Glide finishes; a failure on
     * either aborts the comparison with onError.
     */
    private static void loadAndCompareUrls(Context context, String url1, String url2, FaceCallback callback) {
        try {
            Bitmap bitmap1 = Glide.with(context).asBitmap()
                    .load(url1).submit()
                    .get();
            Bitmap bitmap2 = Glide.with(context).asBitmap()
                    .load(url2).submit()
                    .get();
            compareBitmaps(context, bitmap1, bitmap2, callback);
        } catch (ExecutionException e) {
            e.printStackTrace();
            if (callback != null) callback.onError();
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (callback != null) callback.onError();
        }
    }

    private static void compareUrlWithBitmap(Context context, String url, Bitmap bitmap2, FaceCallback callback) {
        new Thread(() -> loadAndCompareUrlBitmap(context, url, bitmap2, callback)).start();
    }

    private static void loadAndCompareUrlBitmap(Context context, String url1, Bitmap bitmap2, FaceCallback callback) {
        try {
            Bitmap bitmap1 = Glide.with(context).asBitmap()
                    .load(url1).submit()
                    .get();
            compareBitmaps(context, bitmap1, bitmap2, callback);
        } catch (ExecutionException e) {
            e.printStackTrace();
            if (callback != null) callback.onError();
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (callback != null) callback.onError();
        }
    }

    public static void compareUris(Context context, Uri uri1, Uri uri2, FaceCallback callback) {
        new Thread(() -> loadAndCompareUris(context, uri1, uri2, callback)).start();
    }

    /**
     * Loads only the first Uri here and hands the second to compareBitmapWithUri, which loads it
     * on another thread.
     */
    private static void loadAndCompareUris(Context context, Uri uri1, Uri uri2, FaceCallback callback) {
        try {
            Bitmap bitmap1 = Glide.with(context).asBitmap()
                    .load(uri1).submit()
                    .get();
            compareBitmapWithUri(context, bitmap1, uri2, callback);
        } catch (ExecutionException e) {
            e.printStackTrace();
            if (callback != null) callback.onError();
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (callback != null) callback.onError();
        }
    }

    private static void compareBitmapWithUri(Context context, Bitmap bitmap1, Uri uri2, FaceCallback callback) {
        new Thread(() -> loadAndCompareUriBitmap(context, uri2, bitmap1, callback)).start();
    }

    /**
     * compareBitmapWithUri passes the caller's second Uri and first bitmap into these parameters.
     * Passing bitmap2 first below therefore keeps the caller's first image as image_file1.
     */
    private static void loadAndCompareUriBitmap(Context context, Uri uri1, Bitmap bitmap2, FaceCallback callback) {
        try {
            Bitmap bitmap1 = Glide.with(context).asBitmap()
                    .load(uri1).submit()
                    .get();
            compareBitmaps(context, bitmap2, bitmap1, callback);
        } catch (ExecutionException e) {
            e.printStackTrace();
            if (callback != null) callback.onError();
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (callback != null) callback.onError();
        }
    }

    private static void compareBitmapWithUrl(Context context, Bitmap bitmap1, String url2, FaceCallback callback) {
        new Thread(() -> loadAndCompareUrlWithBitmap(context, url2, bitmap1, callback)).start();
    }

    /**
     * As with the Uri variant, bitmap2 here is the caller's first image, so the reversed arguments
     * below restore the original order.
     */
    private static void loadAndCompareUrlWithBitmap(Context context, String url1, Bitmap bitmap2, FaceCallback callback) {
        try {
            Bitmap bitmap1 = Glide.with(context).asBitmap()
                    .load(url1).submit()
                    .get();
            compareBitmaps(context, bitmap2, bitmap1, callback);
        } catch (ExecutionException e) {
            e.printStackTrace();
            if (callback != null) callback.onError();
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (callback != null) callback.onError();
        }
    }

    /**
     * Every comparison path ends here on a fresh thread, so loader threads that call this end
     * right after.
     */
    private static void compareBitmaps(Context context, Bitmap bitmap1, Bitmap bitmap2, FaceCallback callback) {
        new Thread(() -> compressAndCompare(bitmap1, context, bitmap2, callback)).start();
    }

    /**
     * Uses the same size cap and temporary-file steps as compressAndDetect for both images. One
     * compare request follows, and both files are deleted after postCompare returns.
     */
    private static void compressAndCompare(Bitmap bitmap1, Context context, Bitmap bitmap2, FaceCallback callback) {
        try {
            // halve each image until it takes at most 2 MB
            Bitmap resized1 = bitmap1.copy(bitmap1.getConfig(), true);
            while (resized1.getByteCount() > 2 * 1024 * 1024) {
                resized1 = Bitmap.createScaledBitmap(resized1, resized1.getWidth() / 2, resized1.getHeight() / 2, false);
            }
            File file1 = new File(context.getFilesDir(), String.valueOf(System.currentTimeMillis()));
            FileOutputStream os1 = new FileOutputStream(file1);
            resized1.compress(Bitmap.CompressFormat.JPEG, 100, os1);
            os1.close();

            Bitmap resized2 = bitmap2.copy(bitmap2.getConfig(), true);
            while (resized2.getByteCount() > 2 * 1024 * 1024) {
                resized2 = Bitmap.createScaledBitmap(resized2, resized2.getWidth() / 2, resized2.getHeight() / 2, false);
            }
            File file2 = new File(context.getFilesDir(), String.valueOf(System.currentTimeMillis()));
            FileOutputStream os2 = new FileOutputStream(file2);
            resized2.compress(Bitmap.CompressFormat.JPEG, 100, os2);
            os2.close();

            postCompare(context, file1, file2, callback);
            file1.delete();
            file2.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (callback != null) callback.onError();
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) callback.onError();
        }
    }

    /**
     * Sends both files in one multipart request as image_file1 and image_file2; the reply is
     * handled as in postDetect.
     */
    private static void postCompare(Context context, File file1, File file2, FaceCallback callback) {
        try {
            String charset = "UTF-8";
            MultipartUploader multipart = new MultipartUploader(System.getProperty("facepp.url", BASE_URL) + "/facepp/v3/compare", charset);
            multipart.addFormField("api_key", context.getString(R.string.api_key));
            multipart.addFormField("api_secret", context.getString(R.string.api_secret));
            multipart.addFilePart("image_file1", file1);
            multipart.addFilePart("image_file2", file2);
            List<String> response = multipart.finishRequest();

            Log.v(TAG, "SERVER REPLIED:");
            for (String line : response) {
                Log.v(TAG, "Line : " + line);
            }
            if (callback != null) callback.onSuccess(response.get(0));
        } catch (Exception ex) {
            ex.printStackTrace();
            if (callback != null) callback.onError();
        }
    }

    public static void getBeautyScore(Context context, String faceToken, FaceCallback callback) {
        new Thread(() -> requestBeautyScore(faceToken, context, callback)).start();
    }

    /**
     * Sends a URL-encoded form body instead of a multipart one, so no temporary file is needed.
     * The connect timeout is 15 s and the read timeout 10 s.
     */
    private static void requestBeautyScore(String faceToken, Context context, FaceCallback callback) {
        try {
            Log.d(TAG, "getBeautyScore: " +faceToken);
            URL url = new URL(System.getProperty("facepp.url", BASE_URL) + "/facepp/v3/face/analyze");

            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair("api_key", context.getString(R.string.api_key)));
            params.add(new Pair("api_secret", context.getString(R.string.api_secret)));
            params.add(new Pair("face_tokens", faceToken));
            // return_attributes is a comma-separated list, with no spaces, of the attributes the
            // analysis returns.
            params.add(new Pair("return_attributes", "gender,facequality,emotion,skinstatus"));

            // Getting the output stream already opens the connection, so the later connect() call
            // has no further effect.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(buildQuery(params));
            writer.flush();
            writer.close();
            os.close();

            conn.connect();
            List<String> response = new ArrayList<>();
            // Any status other than 200 gives onError without reading the error body.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String line;
                while ((line = reader.readLine()) != null) {
                    response.add(line);
                }
                reader.close();
                conn.disconnect();
                if (callback != null) callback.onSuccess(response.get(0));
            } else {
                if (callback != null) callback.onError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onError();
        }
    }

    /**
     * Joins the pairs as key=value separated by &, URL-encoding both parts in UTF-8. For example,
     * [("a","x y"),("b","1,2")] becomes "a=x+y&b=1%2C2"; an empty list gives an empty string.
     */
    private static String buildQuery(List<Pair<String, String>> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Pair<String, String> pair : params) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(pair.first, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.second, "UTF-8"));
        }
        return result.toString();
    }
}
