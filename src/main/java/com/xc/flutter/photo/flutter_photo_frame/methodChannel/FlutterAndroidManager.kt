/*
 * Connects one Flutter engine to an activity and turns finished native pages into events on the
 * "xc.result.event" stream. initActivity has to run first: it stores the activity and engine,
 * subscribes to the event bus and installs the exception, page and FlutterConnect channels.
 * handleResult takes a finished activity's request code, result code and intent and turns picker
 * selections or "__result__" JSON into pageResult events through firePageResult. setResult is the
 * sending side, used by native pages that return data.
 */
package com.xc.flutter.photo.flutter_photo_frame.methodChannel

import android.app.Activity
import android.content.Intent

import com.google.gson.Gson
import com.xc.flutter.photo.flutter_photo_frame.connect.FlutterConnect
import com.xc.flutter.photo.flutter_photo_frame.event.NatDetect
import com.zhihu.matisse.Matisse

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

import java.io.Serializable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FlutterAndroidManager {
    private var activity: Activity? = null
    private var flutterEngine: FlutterEngine? = null
    private val gson = Gson()
    /**
     * This is set only once Dart starts listening. Until then firePageResult and natDetect send
     * nothing, and those events are lost.
     */
    private var eventSink:EventChannel.EventSink? = null

    companion object {
        /**
         * One shared instance, created on first access.
         */
        val INSTANCE: FlutterAndroidManager by lazy {
            FlutterAndroidManager()
        }
    }

    fun initActivity(activity: Activity, flutterEngine: FlutterEngine) {
        this.activity = activity
        this.flutterEngine = flutterEngine
        // This subscribes natDetect. Because it is sticky, the last NatDetect posted before this
        // call is delivered right away.
        EventBus.getDefault().register(this)
        MethodChannel(
                flutterEngine.dartExecutor.binaryMessenger,
                "com.xc.exception.report"
        ).setMethodCallHandler(XCExceptionReportHandler(activity))

        EventChannel(
                flutterEngine.dartExecutor.binaryMessenger,
                "xc.result.event"
        ).setStreamHandler(object: EventChannel.StreamHandler {
            // When Dart listens again, the new sink replaces the old one.
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                eventSink = events
            }

            override fun onCancel(arguments: Any?) {

            }

        })

        MethodChannel(
                flutterEngine.dartExecutor.binaryMessenger,
                "xc.open.native.page.channel"
        ).setMethodCallHandler(ActivityMethodHandler(activity))
        FlutterConnect.INSTANCE.initChannel(
                flutterEngine.dartExecutor.binaryMessenger
        )

    }

    fun setResult(act: Activity, requestCode: Int, result: Map<String, Serializable>?) {
        val intent = Intent()
        val finalResult = result ?: mutableMapOf<String, Serializable>()
        // A null result map is sent as "{}". handleResult reads the JSON back from this extra.
        intent.putExtra("__result__", gson.toJson(finalResult))
        // The result code is always OK: handleResult forwards only OK results, under the request
        // code that started the page.
        act.setResult(Activity.RESULT_OK, intent)
    }

    /**
     * Returns true only when a "__result__" extra was found and forwarded. Cancelled results and a
     * null intent send nothing.
     */
    fun handleResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Check which request we're responding to
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Media picker requests
            if (
                    (requestCode == 100 || requestCode == 101 || requestCode == 103)
            ) {
                // The selected URIs and file paths come back from the intent as two lists that are
                // read in parallel.
                val uris = Matisse.obtainResult(data)
                val results = ArrayList<String>()
                for (uri in uris) {
                    results.add(uri.toString())
                }
                val paths = Matisse.obtainPathResult(data)
                val commList: MutableList<Map<String, Any?>> =
                        mutableListOf()
                // Items are paired with paths by index. For example, with 2 URIs and 1 path, the
                // second item gets an empty realPath.
                for (j in 0 until results.size) {
                    val uri = results[j]
                    var realPath = ""
                    if (j < paths.size) {
                        realPath = paths[j]
                    }
                    val item: MutableMap<String, Any> =
                            HashMap()
                    item["path"] = uri
                    item["realPath"] = realPath
                    // Every item is marked 2 here, whatever kind of media was picked.
                    item["isVideo"] = 2
                    commList.add(item)
                }

                // The list is sent as a JSON string, so Dart parses result the same way as on the
                // "__result__" path.
                val comJson = gson.toJson(commList)
                firePageResult(comJson, requestCode)
            } else {

                val comJson = data.getStringExtra("__result__")
                if (comJson != null) {
                    firePageResult(comJson, requestCode)
                    return true
                }
            }

        }
        return false
    }

    fun firePageResult(result: String, requestCode: Int) {

        // The event has the shape
        // {"event":"pageResult","pageResult":{"result":…,"requestCode":…}}. LinkedHashMap keeps
        // the keys in the order they were inserted.
        val finalResult: MutableMap<String, Any?> =
                LinkedHashMap()
        finalResult["event"] = "pageResult"
        val map: MutableMap<String, Any?> = LinkedHashMap()
        map["result"] = result
        map["requestCode"] = requestCode
        finalResult["pageResult"] = map

        eventSink?.success(finalResult)
    }

    /**
     * MAIN delivery runs the handler on the main thread, which is the thread Flutter expects
     * EventSink to be called from.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun natDetect(natDetect: NatDetect) {
        val result = mutableMapOf<String, Any?>()
        result["event"] = "natDetect"
        eventSink?.success(result)
    }

    fun release() {
        // Only the bus subscription is removed; the channels and eventSink stay in place.
        EventBus.getDefault().unregister(this)
    }
}
