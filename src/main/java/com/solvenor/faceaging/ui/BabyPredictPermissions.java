/*
 * Starts the baby prediction flow by opening the dad camera once camera, read and write storage
 * permissions are all held, asking for them first if needed. The activity forwards the system's
 * answer to onPermissionsResult, which either opens the camera or tells the activity that
 * permission was refused.
 */
package com.solvenor.faceaging.ui;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class BabyPredictPermissions {

    private static final int REQUEST_CODE_BABY_PREDICT = 2;

    private static final String[] PERMISSIONS = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private BabyPredictPermissions() {
    }

    /**
     * If everything is already granted, no dialog is shown and the camera opens directly.
     */
    static void requestPermissions(@NonNull BabyPredictActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSIONS)) {
            target.openDadCamera();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_CODE_BABY_PREDICT);
        }
    }

    /**
     * Unlike the aging shutter helper, a refusal here is reported through
     * onCameraPermissionDenied, so the activity can react instead of staying silent.
     */
    static void onPermissionsResult(@NonNull BabyPredictActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_BABY_PREDICT:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openDadCamera();
                } else {
                    target.onCameraPermissionDenied();
                }
                break;
            default:
                break;
        }
    }
}
