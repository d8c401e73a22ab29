/*
 * Reads reqCode from the starting intent and shows a loading dialog while Flutter handles the
 * typed did. The page ends when a matching ClosePage arrives or the toolbar is tapped. Both
 * EventBus subscriptions are sticky, so the last ClosePage or FlutterResult posted before
 * registering is delivered at once, and it acts if its code matches.
 */
package com.xc.flutter.photo.flutter_photo_frame.activity

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.google.gson.Gson
import com.xc.flutter.photo.flutter_photo_frame.databinding.ActInputBinding
import com.xc.flutter.photo.flutter_photo_frame.dialog.LoadDialog
import com.xc.flutter.photo.flutter_photo_frame.dialog.TipDialog
import com.xc.flutter.photo.flutter_photo_frame.event.ClosePage
import com.xc.flutter.photo.flutter_photo_frame.event.FlutterResult
import com.xc.flutter.photo.flutter_photo_frame.methodChannel.FlutterAndroidManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Sends a did typed by hand to Flutter under reqCode, as ScanActivity sends a scanned one, and
 * answers the same FlutterResult and ClosePage events.
 */
class InputActivity : FragmentActivity() {
    lateinit var mBinding: ActInputBinding
    private val gson = Gson()
    /**
     * Stays -1 when the intent lacks the extra; events then match only a code of -1.
     */
    private var reqCode = -1
    private val loading = LoadDialog()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActInputBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        reqCode = intent?.getIntExtra("requestCode", -1) ?: -1
        EventBus.getDefault().register(this)
        mBinding.toolbar.clickAction = {
            finish()
        }
        mBinding.manualInputSure.setOnClickListener {
            // An empty field sends nothing.
            val did = mBinding.uniformInput.text.toString()
            if (did.isNotEmpty()) {
                // isAdded guards against a second tap, because showing a fragment that is already
                // added throws.
                if (!loading.isAdded) loading.showDialog(supportFragmentManager, "InputLoading")
                // The payload is a JSON object such as {"did":"ABC123"}.
                FlutterAndroidManager.INSTANCE.firePageResult(gson.toJson(mapOf("did" to did)), reqCode)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun closePage(closePage: ClosePage) {
        if (closePage.requestCode == reqCode) {
            finish()
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun errorToast(result: FlutterResult) {
        if (result.reqCode == reqCode) {
            loading.dismiss()
            // An empty result only hides the loading; any other text is shown as a tip, and the
            // page stays open.
            if (result.result.isNotEmpty()) {
                TipDialog(result.result).show(supportFragmentManager, "TipDialog")
            }
        }
    }

    override fun finish() {
        // Every exit, by toolbar or by ClosePage, passes through here, so the loading dialog never
        // outlives the page.
        loading.dismiss()
        super.finish()
    }
}
