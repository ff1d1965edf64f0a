/*
 * Opens the beauty analysis camera only when camera and read storage permissions are both held.
 * Otherwise it requests them under a single code, and the activity must forward the result to
 * onPermissionsResult, which opens the camera only if every permission was granted. A refusal does
 * nothing.
 */
package com.solvenor.faceaging.ui;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class BeautifulAnalysisPermissions {

    private static final int REQUEST_CODE_BEAUTIFUL_ANALYSIS = 3;

    private static final String[] PERMISSIONS = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private BeautifulAnalysisPermissions() {
    }

    static void requestPermissions(@NonNull BeautifulAnalysisActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSIONS)) {
            target.openCamera();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_CODE_BEAUTIFUL_ANALYSIS);
        }
    }

    static void onPermissionsResult(@NonNull BeautifulAnalysisActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            // Any denied or missing grant leaves the screen as it is, with no callback to the
            // activity.
            case REQUEST_CODE_BEAUTIFUL_ANALYSIS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openCamera();
                }
                break;
            default:
                break;
        }
    }
}
