/*
 * Lets the ethnicity screen choose another photo only after camera and read storage permissions
 * are granted. It asks for them if they are missing, and the activity must forward the answer to
 * onPermissionsResult to finish the action.
 */
package com.solvenor.faceaging.ui;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class EthnicityPermissions {

    private static final int REQUEST_CODE_ETHNICITY = 8;

    private static final String[] PERMISSIONS = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private EthnicityPermissions() {
    }

    static void requestPermissions(@NonNull EthnicityActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSIONS)) {
            target.chooseAnother();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_CODE_ETHNICITY);
        }
    }

    /**
     * Uses one combined check instead of a switch: an unknown code or any denied entry both end
     * without calling chooseAnother.
     */
    static void onPermissionsResult(@NonNull EthnicityActivity target, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CODE_ETHNICITY
                && PermissionUtils.verifyPermissions(grantResults)) {
            target.chooseAnother();
        }
    }
}
