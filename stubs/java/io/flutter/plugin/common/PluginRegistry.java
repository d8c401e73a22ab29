// Stand-in for the Flutter engine (host program, not served): the v1 plugin registrar.
package io.flutter.plugin.common;

public interface PluginRegistry {
    interface Registrar {
        BinaryMessenger messenger();
    }
}
