// Stand-in for Flutter's generated GeneratedPluginRegistrant (not served): this app declares no plugins, so it registers nothing.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
