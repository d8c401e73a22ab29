/*
 * Hosts the Flutter UI and ties FlutterAndroidManager to this activity's engine, its activity
 * results and its end of life. It also registers the timezone plugin on the engine's messenger.
 */
package com.xc.flutter.photo.flutter_photo_frame

import android.content.Intent

import com.k.flutter_timezone_plugin.FlutterTimezonePlugin
import com.xc.flutter.photo.flutter_photo_frame.methodChannel.FlutterAndroidManager

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.PluginRegistry

class MainActivity : FlutterActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        FlutterAndroidManager.INSTANCE.initActivity(this, flutterEngine)
        // The plugin gets a Registrar whose only supplied member is the engine's binary messenger.
        FlutterTimezonePlugin.registerWith(object : PluginRegistry.Registrar {
            override fun messenger(): BinaryMessenger = flutterEngine.dartExecutor.binaryMessenger
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        FlutterAndroidManager.INSTANCE.handleResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // The manager is released before the activity's own teardown runs.
        FlutterAndroidManager.INSTANCE.release()
        super.onDestroy()
    }
}
