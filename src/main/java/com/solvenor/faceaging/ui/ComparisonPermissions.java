/*
 * Starts the comparison flow by picking the first face once camera, read and write storage
 * permissions are all held, asking for them first if they are not. The activity must pass the
 * system's answer to onPermissionsResult, which repeats the pick only when every permission in the
 * set was granted.
 */
package com.solvenor.faceaging.ui;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ComparisonPermissions {

    private static final int REQUEST_CODE_COMPARISON = 6;

    private static final String[] PERMISSIONS = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private ComparisonPermissions() {
    }

    /**
     * The same action, pickFirstFace, runs on both the already-granted path and the
     * granted-after-asking path.
     */
    static void requestPermissions(@NonNull ComparisonActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSIONS)) {
            target.pickFirstFace();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_CODE_COMPARISON);
        }
    }

    static void onPermissionsResult(@NonNull ComparisonActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_COMPARISON:
                // A partial grant, for example storage without the camera, counts as a refusal and
                // nothing happens.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.pickFirstFace();
                }
                break;
            default:
                break;
        }
    }
}
