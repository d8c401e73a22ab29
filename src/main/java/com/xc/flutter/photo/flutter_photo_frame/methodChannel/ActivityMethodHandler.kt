/*
 * Handles Dart calls on the page channel: it opens a media picker, starts an activity in this app
 * by class name, or passes close and result messages on to the event bus. Each branch reads its
 * arguments with defaults for missing keys and replies at once with a boolean that says whether it
 * acted. Anything picked or returned by a started page arrives later as a separate event, not in
 * this reply. Unknown method names get notImplemented.
 */
package com.xc.flutter.photo.flutter_photo_frame.methodChannel

import android.app.Activity
import android.content.ComponentName
import android.content.Intent

import com.xc.flutter.photo.flutter_photo_frame.event.ClosePage
import com.xc.flutter.photo.flutter_photo_frame.event.FlutterResult
import com.xc.flutter.photo.flutter_photo_frame.tool.MatisseUtils

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.Serializable

import org.greenrobot.eventbus.EventBus

/**
 * Receives Dart calls and acts on the activity given at construction, which is used to start
 * pickers and pages.
 */
class ActivityMethodHandler : MethodChannel.MethodCallHandler {
    private val act: Activity

    constructor(act: Activity) : super() {
        this.act = act
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val action = call.method
        // This is null when Dart sent no arguments, and every known branch then replies false
        // without acting.
        val arguments: Map<String, Any?>? = call.arguments()
        if ("chooseMedia" == action) {
            if (arguments != null) {
                var maxCount = 9
                if (arguments.containsKey("maxCount")) {
                    maxCount = arguments["maxCount"] as Int
                }
                var requestCode = -1
                if (arguments.containsKey("requestCode")) {
                    requestCode = arguments["requestCode"] as Int
                }
                // 1 opens createAll and 2 opens create. Any other value, such as 3, opens nothing
                // and the reply is false.
                var mediaType = 1
                if (arguments.containsKey("mediaType")) {
                    mediaType = arguments["mediaType"] as Int
                }

                if (mediaType == 1) {
                    MatisseUtils.createAll(act, requestCode, maxCount)
                } else if (mediaType == 2) {
                    MatisseUtils.create(act, requestCode, maxCount)
                }
                // The reply tells whether a picker opened; the picked list comes as a pageResult.
                result.success(mediaType == 1 || mediaType == 2)
                return
            }
            result.success(false)
        } else if ("openPage" == action) {
            // 跳转页面
            if (arguments != null) {
                // If this stays empty because the key is missing, no page is started and the reply
                // is false.
                var pagePath = ""
                if (arguments.containsKey("pagePath")) {
                    pagePath = arguments["pagePath"] as String
                }
                // startActivityForResult only reports back for request codes of 0 or more, so the
                // default of -1 starts the page without expecting a result.
                var requestCode = -1
                if (arguments.containsKey("requestCode")) {
                    requestCode = arguments["requestCode"] as Int
                }
                if (pagePath.isNotEmpty()) {
                    val intent = Intent()
                    val packageName = act.packageName
                    // The component pairs this app's package with pagePath, so pagePath must be
                    // the fully qualified class name of an activity in this package.
                    intent.component = ComponentName(
                            packageName,
                            pagePath
                    )
                    // Every Serializable argument becomes an extra under its own key, including
                    // pagePath and requestCode themselves; values that are not Serializable are
                    // skipped.
                    val keys = arguments.keys
                    for (property in keys) {
                        val o = arguments[property]
                        if (o is Serializable) {
                            intent.putExtra(property, o)
                        }
                    }
                    act.startActivityForResult(intent, requestCode)
                    result.success(true)
                    return
                }
            }
            result.success(false)
        } else if ("closePage" == action) {
            // 关闭页面
            if (arguments != null) {
                // When requestCode is missing, -1 is still posted, so subscribers receive
                // ClosePage(-1).
                var requestCode = -1
                if (arguments.containsKey("requestCode")) {
                    requestCode = arguments["requestCode"] as Int
                }
                // The reply only acknowledges the call; subscribers of ClosePage act on it.
                EventBus.getDefault().post(ClosePage(requestCode))
            }
            result.success(arguments != null)
        } else if ("resultToNative" == action) {
            // flutter 返回的结果到原生
            if (arguments != null) {
                var requestCode = -1
                if (arguments.containsKey("requestCode")) {
                    requestCode = arguments["requestCode"] as Int
                }
                // A missing result key is sent on as an empty string, not as null.
                var pageResult = ""
                if (arguments.containsKey("result")) {
                    pageResult = arguments["result"] as String
                }
                EventBus.getDefault().post(FlutterResult(requestCode, pageResult))
            }
            result.success(arguments != null)
        } else {
            result.notImplemented()
        }
    }
}
