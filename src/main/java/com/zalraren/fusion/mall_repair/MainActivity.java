/*
 * Registers the generated Flutter plugins on the engine, then creates a BluetoothMethodHandler
 * with this activity and the binary messenger of the engine's Dart executor.
 */
package com.zalraren.fusion.mall_repair;

import androidx.annotation.NonNull;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugins.GeneratedPluginRegistrant;

public final class MainActivity extends FlutterActivity {
    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // 插件注册
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        DartExecutor dartExecutor = flutterEngine.getDartExecutor();
        BinaryMessenger binaryMessenger = dartExecutor.getBinaryMessenger();
        // The handler is not kept in a field; it is built only after plugin registration, on this
        // engine's own messenger.
        new BluetoothMethodHandler(this, binaryMessenger);
    }
}
