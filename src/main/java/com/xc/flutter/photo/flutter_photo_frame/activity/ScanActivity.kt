/*
 * Shows a camera scanner for QR and Data Matrix codes, passes the first decoded value to
 * FlutterAndroidManager.firePageResult as a JSON map under "did", then waits for EventBus replies.
 * onCreate wires the toolbar, flashlight and manual-input buttons, then goes through the
 * permission dispatcher, which calls openScan only once camera access is held. RemoteView is
 * forwarded each lifecycle callback and exists only after openScan has run. reqCode ties every
 * outgoing result and incoming event to this launch: a matching FlutterResult dismisses the
 * loading dialog and may show a tip, and a matching ClosePage finishes the activity.
 */
package com.xc.flutter.photo.flutter_photo_frame.activity

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity

import com.google.gson.Gson
import com.huawei.hms.hmsscankit.OnResultCallback
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.ml.scan.HmsScan
import com.xc.flutter.photo.flutter_photo_frame.databinding.ActScanBinding
import com.xc.flutter.photo.flutter_photo_frame.dialog.LoadDialog
import com.xc.flutter.photo.flutter_photo_frame.dialog.TipDialog
import com.xc.flutter.photo.flutter_photo_frame.event.ClosePage
import com.xc.flutter.photo.flutter_photo_frame.event.FlutterResult
import com.xc.flutter.photo.flutter_photo_frame.extension.screenHeight
import com.xc.flutter.photo.flutter_photo_frame.extension.screenWidth
import com.xc.flutter.photo.flutter_photo_frame.methodChannel.FlutterAndroidManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScanActivity : FragmentActivity() {
    lateinit var mBinding: ActScanBinding
    var remoteView: RemoteView? = null
    lateinit var gson: Gson
    private var light = false
    /**
     * Stays -1 when the launching intent has no "requestCode" extra.
     */
    private var reqCode = -1

    lateinit var loading: LoadDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActScanBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        gson = Gson()
        // This code is forwarded to InputActivity and compared against every incoming ClosePage
        // and FlutterResult.
        reqCode = intent?.getIntExtra("requestCode", -1) ?: -1
        loading = LoadDialog()
        // loading is created on the line above because registering delivers any stored sticky
        // FlutterResult at once, and errorToast dismisses loading.
        EventBus.getDefault().register(this)
        mBinding.toolbar.clickAction = {
            finish()
        }
        mBinding.familyOpenFlashlight.setOnClickListener {

            // Both branches call switchLight, so each tap toggles the torch; light only records
            // which state was requested.
            if (light) {
                light = false
                remoteView?.switchLight()
            } else {
                light = true
                remoteView?.switchLight()
            }
        }
        mBinding.familyManualInput.setOnClickListener {
            startActivity(Intent(this, InputActivity::class.java).apply {
                putExtra("requestCode", reqCode)
            })
        }
        // openScan runs now if the camera permission is held, otherwise after the user grants it.
        openScanWithPermissionCheck(savedInstanceState)

    }

    fun openScan(savedInstanceState: Bundle?) {
        //  初始化矩形区域
        //  initialize the scanning area
        val options = Rect()
        options.left = 0
        options.right = screenWidth()
        options.top = screenHeight() / 2 - screenWidth() / 2
        options.bottom = screenHeight() / 2 + screenWidth() / 2
        // Only QR and Data Matrix formats are decoded.
        remoteView =
            RemoteView.Builder().setContext(this).setFormat(HmsScan.QRCODE_SCAN_TYPE, HmsScan.DATAMATRIX_SCAN_TYPE)
                .build()
        // RemoteView needs its own onCreate before the lifecycle forwarding below has any effect.
        remoteView?.onCreate(savedInstanceState)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        )
        mBinding.familyScanContainer.addView(remoteView, params)
        remoteView?.setOnResultCallback(object : OnResultCallback {
            override fun onResult(result: Array<out HmsScan>?) {
                if (result!!.isNotEmpty()) {
                    val view = remoteView
                    // Pausing means one scanned code produces one request; scanning resumes on an
                    // exception or when a TipDialog is closed.
                    view?.pauseContinuouslyScan()
                    Log.e("msg", result[0].originalValue)
                    try {
                        val did = result[0].originalValue
                        // For a scanned value ABC the payload is {"did":"ABC"}.
                        gson.toJson(mutableMapOf<String, String>().apply {
                            put("did", did)
                        })?.apply {
                            // The isAdded check stops the same dialog fragment from being shown
                            // twice.
                            if (!loading.isAdded) loading.showDialog(supportFragmentManager, "ScanLoading")

                            // Inside apply, this is the JSON string, not the activity.
                            FlutterAndroidManager.INSTANCE.firePageResult(this, reqCode)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Lets the user scan again after a failed attempt.
                        view?.resumeContinuouslyScan()
                    }

                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        remoteView?.onStart()
        mBinding.familyScanMask.onStart()
    }

    override fun onResume() {
        super.onResume()
        remoteView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        remoteView?.onPause()
        mBinding.familyScanMask.onPause()
    }

    override fun onStop() {
        super.onStop()
        remoteView?.onStop()

    }

    override fun onDestroy() {
        super.onDestroy()
        remoteView?.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun closePage(closePage: ClosePage) {
        // ClosePage events meant for other launches are ignored.
        if (closePage.requestCode == reqCode) {
            finish()
        }

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun errorToast(result: FlutterResult) {
        if (result.reqCode == reqCode) {
            loading.dismiss()
            // An empty message only dismisses loading and leaves scanning paused.
            if (result.result.isNotEmpty()) {
                TipDialog(
                    result.result
                ) {
                    // Closing the tip resumes scanning, so the user can try another code.
                    remoteView?.resumeContinuouslyScan()
                }.show(supportFragmentManager, "TipDialog")
            }
        }
    }

    /**
     * Called by the permission dispatcher and pending request when the camera is refused.
     */
    fun close() {
        finish()
    }

    /**
     * Every exit path, including the toolbar, ClosePage and a denied permission, closes the
     * loading dialog first.
     */
    override fun finish() {
        loading.dismiss()
        super.finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // delegate the permission handling to the dispatcher
        onRequestPermissionsResult(requestCode, grantResults)
    }
}
