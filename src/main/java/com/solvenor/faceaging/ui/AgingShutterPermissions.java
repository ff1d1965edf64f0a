/*
 * Gates the aging shutter screen's camera and gallery actions behind runtime permissions. Each
 * request method checks whether its permission set is already held and, if so, calls the
 * activity's action at once; otherwise it asks the system under a request code. The activity must
 * pass the system's answer to onPermissionsResult, which maps the code back to the same action. A
 * refusal does nothing.
 */
package com.solvenor.faceaging.ui;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class AgingShutterPermissions {

    /**
     * Each code links one request to its follow-up action in onPermissionsResult, so the two
     * values must stay distinct or the switch will not compile.
     */
    private static final int REQUEST_CAMERA_STORAGE = 0;
    private static final int REQUEST_STORAGE = 1;

    /**
     * The camera path also needs read access, so both are asked for together and must both be
     * granted.
     */
    private static final String[] CAMERA_STORAGE_PERMISSIONS = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static final String[] STORAGE_PERMISSIONS = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private AgingShutterPermissions() {
    }

    static void requestCameraAndStorage(@NonNull AgingShutterActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, CAMERA_STORAGE_PERMISSIONS)) {
            target.openCamera();
        } else {
            ActivityCompat.requestPermissions(target, CAMERA_STORAGE_PERMISSIONS, REQUEST_CAMERA_STORAGE);
        }
    }

    static void requestStorage(@NonNull AgingShutterActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, STORAGE_PERMISSIONS)) {
            target.openGallery();
        } else {
            ActivityCompat.requestPermissions(target, STORAGE_PERMISSIONS, REQUEST_STORAGE);
        }
    }

    /**
     * verifyPermissions is true only when every entry is granted and the array is not empty.
     * Granting the camera but denying storage therefore opens nothing, and so does a cancelled
     * dialog.
     */
    static void onPermissionsResult(@NonNull AgingShutterActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_STORAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openCamera();
                }
                break;
            case REQUEST_STORAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openGallery();
                }
                break;
            // Codes this helper did not issue are ignored.
            default:
                break;
        }
    }
}
