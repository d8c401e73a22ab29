/*
 * Holds a pending camera-permission request for a ScanActivity through a weak reference, so it
 * does not keep the activity alive while waiting. proceed asks for the camera again, cancel closes
 * the activity, and grant calls openScan with the saved state captured at creation. Each call does
 * nothing once the activity is gone.
 */
package com.xc.flutter.photo.flutter_photo_frame.activity

import android.os.Bundle

import androidx.core.app.ActivityCompat

import java.lang.ref.WeakReference

import permissions.dispatcher.GrantableRequest

internal class ScanActivityOpenScanPermissionRequest(
    target: ScanActivity,
    private val savedInstanceState: Bundle?
) : GrantableRequest {

    private val weakTarget: WeakReference<ScanActivity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(
            target, PERMISSION_OPENSCAN,
            REQUEST_OPENSCAN
        )
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.close()
    }

    override fun grant() {
        val target = weakTarget.get() ?: return
        target.openScan(savedInstanceState)
    }
}
