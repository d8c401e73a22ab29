/*
 * Puts ScanActivity.openScan behind the camera permission. openScanWithPermissionCheck opens the
 * scanner at once when the permission is held; otherwise it stores a pending request and asks the
 * system. The activity forwards the system callback to onRequestPermissionsResult, which grants or
 * closes for REQUEST_OPENSCAN and then clears the pending request.
 */
@file:JvmName("ScanActivityPermissionsDispatcher")

package com.xc.flutter.photo.flutter_photo_frame.activity

import android.Manifest
import android.os.Bundle

import androidx.core.app.ActivityCompat

import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

internal const val REQUEST_OPENSCAN = 0

internal val PERMISSION_OPENSCAN = arrayOf(Manifest.permission.CAMERA)

/**
 * A single file-level slot shared by all ScanActivity instances; a newer request replaces an older
 * one.
 */
private var PENDING_OPENSCAN: GrantableRequest? = null

fun ScanActivity.openScanWithPermissionCheck(savedInstanceState: Bundle?) {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_OPENSCAN)) {
        openScan(savedInstanceState)
    } else {
        PENDING_OPENSCAN = ScanActivityOpenScanPermissionRequest(this, savedInstanceState)
        ActivityCompat.requestPermissions(this, PERMISSION_OPENSCAN, REQUEST_OPENSCAN)
    }
}

fun ScanActivity.onRequestPermissionsResult(
    requestCode: Int,
    grantResults: IntArray
) {
    // Results for any other request code are ignored and leave the pending request in place.
    when (requestCode) {
        REQUEST_OPENSCAN -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                PENDING_OPENSCAN?.grant()
            } else {
                close()
            }
            // Cleared after either outcome so a stale request cannot call openScan later.
            PENDING_OPENSCAN = null
        }
    }
}
