package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Replacement for Firebase Storage's StorageReference (not the real library): a path inside the
 * local folder named by the system property firebase.storage.dir.
 */
public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Fails when the folder is not set, the file is absent or it is larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        String dir = System.getProperty("firebase.storage.dir");
        if (dir == null) {
            return Tasks.forException(new IOException("firebase.storage.dir is not set"));
        }
        File file = new File(dir, path);
        if (!file.isFile()) {
            return Tasks.forException(new IOException("Object does not exist: " + path));
        }
        if (file.length() > maxDownloadSizeBytes) {
            return Tasks.forException(new IOException("Object is larger than " + maxDownloadSizeBytes + " bytes: " + path));
        }
        try {
            return Tasks.forResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
