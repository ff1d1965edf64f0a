/*
 * Saves the gender result image once write storage permission is held, asking for it first if
 * needed. The activity must forward the answer to onPermissionsResult, which saves only when the
 * code matches and the permission was granted.
 */
package com.solvenor.faceaging.ui;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ResultGenderPermissions {

    private static final int REQUEST_CODE_RESULT_GENDER = 14;

    private static final String[] WRITE_STORAGE_PERMISSION = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private ResultGenderPermissions() {
    }

    /**
     * When permission is already held, saveImage runs right away inside this call.
     */
    static void requestWriteStorage(@NonNull ResultGenderActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, WRITE_STORAGE_PERMISSION)) {
            target.saveImage();
        } else {
            ActivityCompat.requestPermissions(target, WRITE_STORAGE_PERMISSION, REQUEST_CODE_RESULT_GENDER);
        }
    }

    /**
     * Both conditions must hold: the code must match and the single write grant must be present.
     */
    static void onPermissionsResult(@NonNull ResultGenderActivity target, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CODE_RESULT_GENDER
                && PermissionUtils.verifyPermissions(grantResults)) {
            target.saveImage();
        }
    }
}
