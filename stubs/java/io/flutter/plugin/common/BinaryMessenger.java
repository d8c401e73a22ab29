// Stand-in for the Flutter engine (host program, not served): the messenger that joins the
// platform channels of this app to the Dart side, played here by the launcher.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);
}
