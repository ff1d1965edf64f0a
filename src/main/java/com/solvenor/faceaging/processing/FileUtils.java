/*
 * Groups static file, bitmap, sharing and connectivity helpers. createImageFile caches its public
 * Pictures folder in a static field and recreates it when it is missing. Share methods wrap a file
 * in a FileProvider content URI, send it through a chooser, and report through ShareFailCallback
 * only when no app can take the intent. Temp cleanup runs on its own thread and looks only at the
 * tmp folder under the cache directory.
 */
package com.solvenor.faceaging.processing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;
import androidx.core.content.FileProvider;

import com.solvenor.faceaging.ui.ShareActivity;

import facetechstudio.face.reading.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    public static final String APP_FOLDER_NAME = "FutureMe";
    /**
     * Cached on first use by createAppDir and checked for existence on every createImageFile call.
     */
    private static File appDir;
    /**
     * Only builds a File object, named after the current time in milliseconds with a .png suffix,
     * and nothing is written to disk. Two calls in the same millisecond get the same name.
     */
    public static File createImageFile() {
        if (appDir == null || !appDir.exists()) {
            createAppDir();
        }
        File image = new File(appDir, System.currentTimeMillis() + ".png");
        return image;
    }

    /**
     * The file goes in the root of internal storage, not in the cache tmp folder that
     * clearTempFiles empties.
     */
    public static File createTempFile(Context context){
        return new File(context.getFilesDir(), "tmp_" + System.currentTimeMillis() + ".png");
    }

    private static void createAppDir() {
        appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), APP_FOLDER_NAME);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
    }


    @NonNull
    public static void copyRawResource(@NonNull Context context, @RawRes int resId, @NonNull String toFile) {
        InputStream inputStream = context.getResources().openRawResource(resId);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(toFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(inputStream != null){
                    inputStream.close();
                }
                if(fileOutputStream != null){
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public static String getPathFromUri(Context context, Uri contentUri) {
        String [] proj={MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        String path = null;
        // Returns null when the query yields no cursor or no row.
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                // Throws IllegalArgumentException when the returned cursor lacks the DATA column.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(column_index);
            }
        } finally {
            cursor.close();
        }
        return path;
    }


    /**
     * BitmapFactory returns null rather than throwing when the data is not a decodable image.
     */
    public static Bitmap loadBitmapFromAsset(AssetManager assetManager, String filename) throws IOException {
        InputStream inputStream = assetManager.open(filename);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
        return bitmap;
    }

    public static Bitmap loadBitmapFile(File file) throws IOException {
        InputStream inputStream = new FileInputStream(file);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
        return bitmap;
    }

    /**
     * If the file is missing, it returns silently and the callback is not told. With a null
     * packageName the chooser lists every matching app, and otherwise only that package is
     * targeted. shareFail is sent only when no activity can handle the intent.
     */
    public static void shareVideo(Activity activity, String path, String packageName, ShareActivity.ShareFailCallback callback){
        File videoFile = new File(path);
        if (!videoFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority must match a FileProvider declared in the app manifest, or getUriForFile
        // throws IllegalArgumentException.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "facetechstudio.face.reading.provider", videoFile));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.a_photo));
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        intent.putExtra(Intent.EXTRA_TEXT, "Photo made by\n https://play.google.com/store/apps/details?id=com.example.agingapp");
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_with)));
        }else {
            if(callback != null){
                callback.shareFail();
            }
        }
    }

    /**
     * Behaves like shareVideo but sends the file with an image/jpeg type.
     */
    public static void shareImage(Activity activity, String path, String packageName, ShareActivity.ShareFailCallback callback){
        File imageFile = new File(path);
        if (!imageFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "facetechstudio.face.reading.provider", imageFile));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.a_photo));
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        intent.putExtra(Intent.EXTRA_TEXT, "Photo made by\n https://play.google.com/store/apps/details?id=com.example.agingapp");
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_with)));
        }else {
            if(callback != null){
                callback.shareFail();
            }
        }
    }

    /**
     * Returns at once, and the files are deleted on a new background thread.
     */
    public static void clearTempFilesAsync(Context context) {
        new Thread(() -> clearTempFiles(context)).start();
    }

    /**
     * Deletes only the direct entries of cache/tmp. A subfolder that still holds files is not
     * removed, because File.delete fails on a non-empty directory.
     */
    private static void clearTempFiles(Context context) {
        File tempDir = new File(context.getCacheDir(), "tmp");
        if(tempDir.exists()) {

            File files[] = tempDir.listFiles();
            if (files.length > 0) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /**
     * The folder is created under internal storage, and an existing one is returned as it is.
     */
    public static File getOrCreateDir(Context context, String dirName) {
        File dir = new File(context.getFilesDir(), dirName);
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean isNetworkAvailable(Context context){
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // False when the connectivity service is unavailable, when there is no active network, or
        // when that network is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
