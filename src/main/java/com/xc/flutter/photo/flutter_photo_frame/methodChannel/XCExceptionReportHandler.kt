/*
 * Sends Dart-side errors to CrashReport. For "reportException" it joins body and stack into one
 * Throwable message, posts it as a caught exception and replies true. If either value is missing
 * or not a string, it replies with error code "-1" instead. Other method names receive no reply.
 */
package com.xc.flutter.photo.flutter_photo_frame.methodChannel

import android.app.Activity

import com.tencent.bugly.crashreport.CrashReport

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class XCExceptionReportHandler(private val act: Activity) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val action = call.method
        val arguments: Map<String, Any> = call.arguments() as Map<String, Any>
        if ("reportException" == action) {
            try {
                val body = arguments["body"] as String
                val stack = arguments["stack"] as String
                CrashReport.postCatchedException(
                        Throwable( body + "\n" + "stack info:" + "\n" + stack)
                )
                result.success(true)
            } catch (e: Exception) {
                result.error("-1", e.localizedMessage, e)
            }
        }
    }
}
