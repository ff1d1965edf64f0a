/*
 * Routes each feature launched from the main screen through a permission check. Each request
 * method tests its own permission set and either opens the feature straight away or asks the
 * system under that feature's code. The activity must pass the answer to onPermissionsResult,
 * which switches on the code to reopen the matching feature. All five sets list the same three
 * permissions, so once any one request is granted, the others open without a dialog.
 */
package com.solvenor.faceaging.ui;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainPermissions {

    /**
     * The five codes must stay distinct: each case of the result switch picks the feature to open
     * from its code alone.
     */
    private static final int REQUEST_CODE_AGING_SHUTTER = 9;
    private static final int REQUEST_CODE_BABY_PREDICT = 10;
    private static final int REQUEST_CODE_BEAUTY_ANALYSIS = 11;
    private static final int REQUEST_CODE_ETHNICITY = 12;
    private static final int REQUEST_CODE_CAMERA = 13;

    /**
     * Each feature has its own array even though the contents match, so one set can change without
     * affecting the others.
     */
    private static final String[] AGING_SHUTTER_PERMISSIONS = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] BABY_PREDICT_PERMISSIONS = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] BEAUTY_ANALYSIS_PERMISSIONS = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] ETHNICITY_PERMISSIONS = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] CAMERA_PERMISSIONS = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private MainPermissions() {
    }

    /**
     * Each request method asks with the permission set and code named like it, and opens that
     * screen: requestCamera the camera, requestAgingShutter the aging shutter, and so on.
     */
    static void requestCamera(@NonNull MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, CAMERA_PERMISSIONS)) {
            target.openCamera();
        } else {
            ActivityCompat.requestPermissions(target, CAMERA_PERMISSIONS, REQUEST_CODE_CAMERA);
        }
    }

    /**
     * If permission is already held, openAgingShutter runs synchronously inside this call;
     * otherwise it runs later from onPermissionsResult.
     */
    static void requestAgingShutter(@NonNull MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, AGING_SHUTTER_PERMISSIONS)) {
            target.openAgingShutter();
        } else {
            ActivityCompat.requestPermissions(target, AGING_SHUTTER_PERMISSIONS, REQUEST_CODE_AGING_SHUTTER);
        }
    }

    /**
     * Same pattern: only the baby prediction code can lead to openBabyPredict after a dialog.
     */
    static void requestBabyPredict(@NonNull MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, BABY_PREDICT_PERMISSIONS)) {
            target.openBabyPredict();
        } else {
            ActivityCompat.requestPermissions(target, BABY_PREDICT_PERMISSIONS, REQUEST_CODE_BABY_PREDICT);
        }
    }

    /**
     * The ethnicity request uses code 12, so only that case of the result switch reopens this
     * screen.
     */
    static void requestEthnicity(@NonNull MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, ETHNICITY_PERMISSIONS)) {
            target.openEthnicity();
        } else {
            ActivityCompat.requestPermissions(target, ETHNICITY_PERMISSIONS, REQUEST_CODE_ETHNICITY);
        }
    }

    /**
     * Note the code constant, REQUEST_CODE_BEAUTY_ANALYSIS, is the one the result switch matches
     * to openBeautyAnalysis.
     */
    static void requestBeautyAnalysis(@NonNull MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, BEAUTY_ANALYSIS_PERMISSIONS)) {
            target.openBeautyAnalysis();
        } else {
            ActivityCompat.requestPermissions(target, BEAUTY_ANALYSIS_PERMISSIONS, REQUEST_CODE_BEAUTY_ANALYSIS);
        }
    }

    /**
     * grantResults is in the order of the requested array; every entry must be granted, and an
     * empty array counts as a refusal. A refusal never reaches the activity, so the user simply
     * stays on the main screen.
     */
    static void onPermissionsResult(@NonNull MainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_AGING_SHUTTER:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openAgingShutter();
                }
                break;
            case REQUEST_CODE_BABY_PREDICT:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openBabyPredict();
                }
                break;
            case REQUEST_CODE_BEAUTY_ANALYSIS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openBeautyAnalysis();
                }
                break;
            case REQUEST_CODE_ETHNICITY:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openEthnicity();
                }
                break;
            case REQUEST_CODE_CAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openCamera();
                }
                break;
            // Codes from other requests made by the activity fall through without effect.
            default:
                break;
        }
    }
}
