package com.solvenor.faceaging.ui;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * All five permission sets hold the same three permissions, so one grant satisfies every later
 * check here.
 */
final class MainPermissions {

    /**
     * Codes 9 to 13 must stay distinct so the switch below resumes the right screen.
     */
    private static final int REQUEST_CODE_CAPTURE = 9;
    private static final int REQUEST_CODE_GALLERY = 10;
    private static final int REQUEST_CODE_SAVE = 11;
    private static final int REQUEST_CODE_SHARE = 12;
    private static final int REQUEST_CODE_EXPORT = 13;

    private static final String[] CAPTURE_PERMISSIONS = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] GALLERY_PERMISSIONS = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] SAVE_PERMISSIONS = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] SHARE_PERMISSIONS = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] EXPORT_PERMISSIONS = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private MainPermissions() {
    }

    /**
     * Request methods and codes pair up as follows: requestCapture uses EXPORT and opens the
     * camera. requestGallery uses CAPTURE and opens the aging shutter. requestSave uses GALLERY
     * and opens baby predict. requestShare uses SHARE and opens ethnicity. requestExport uses SAVE
     * and opens beauty analysis.
     */
    static void requestCapture(@NonNull MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, EXPORT_PERMISSIONS)) {
            target.openCamera();
        } else {
            ActivityCompat.requestPermissions(target, EXPORT_PERMISSIONS, REQUEST_CODE_EXPORT);
        }
    }

    static void requestGallery(@NonNull MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, CAPTURE_PERMISSIONS)) {
            target.openAgingShutter();
        } else {
            ActivityCompat.requestPermissions(target, CAPTURE_PERMISSIONS, REQUEST_CODE_CAPTURE);
        }
    }

    static void requestSave(@NonNull MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, GALLERY_PERMISSIONS)) {
            target.openBabyPredict();
        } else {
            ActivityCompat.requestPermissions(target, GALLERY_PERMISSIONS, REQUEST_CODE_GALLERY);
        }
    }

    static void requestShare(@NonNull MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, SHARE_PERMISSIONS)) {
            target.openEthnicity();
        } else {
            ActivityCompat.requestPermissions(target, SHARE_PERMISSIONS, REQUEST_CODE_SHARE);
        }
    }

    static void requestExport(@NonNull MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, SAVE_PERMISSIONS)) {
            target.openBeautyAnalysis();
        } else {
            ActivityCompat.requestPermissions(target, SAVE_PERMISSIONS, REQUEST_CODE_SAVE);
        }
    }

    /**
     * Each case must call the same action its request method calls when the permissions are
     * already held. Otherwise a grant would open a different screen than the one the user asked
     * for.
     */
    static void onPermissionsResult(@NonNull MainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_CAPTURE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openAgingShutter();
                }
                break;
            case REQUEST_CODE_GALLERY:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openBabyPredict();
                }
                break;
            case REQUEST_CODE_SAVE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openBeautyAnalysis();
                }
                break;
            case REQUEST_CODE_SHARE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openEthnicity();
                }
                break;
            case REQUEST_CODE_EXPORT:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openCamera();
                }
                break;
            default:
                break;
        }
    }
}
