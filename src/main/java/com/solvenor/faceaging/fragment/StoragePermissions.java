/*
 * Guards DetectFragment's save action with a WRITE_EXTERNAL_STORAGE check: saveWithPermission
 * opens the save dialog at once when access is held and otherwise asks for it, and
 * onPermissionResult opens the dialog after a grant for that request. A denial or another request
 * code shows nothing.
 */
package com.solvenor.faceaging.fragment;

import permissions.dispatcher.PermissionUtils;

import androidx.annotation.NonNull;

final class StoragePermissions {
    /**
     * Matched in onPermissionResult so that results of other requests are ignored.
     */
    private static final int REQUEST_CODE = 7;
    private static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    static void saveWithPermission(@NonNull DetectFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.requireActivity(), PERMISSIONS)) {
            fragment.showSaveDialog();
        } else {
            fragment.requestPermissions(PERMISSIONS, REQUEST_CODE);
        }
    }

    static void onPermissionResult(@NonNull DetectFragment fragment,
                                   int requestCode,
                                   int[] grantResults) {
        if (requestCode == REQUEST_CODE
                && PermissionUtils.verifyPermissions(grantResults)) {
            fragment.showSaveDialog();
        }
    }

    private StoragePermissions() {
    }
}
