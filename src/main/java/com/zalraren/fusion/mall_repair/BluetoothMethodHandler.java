/*
 * Connects the Flutter method channel "flutter_native" to native Bluetooth features. Each incoming
 * call is matched by method name. Calls can open the device-scan screen, check whether Bluetooth
 * or location is on, request a lock's status, open a lock, or reset one of the two BLE singletons.
 * Replies are a map whose "result" key holds a string. Lock status and lock opening are answered
 * later: a LiveEventBus observer sends the first non-null event on "ble_lock" or "ble_open_lock"
 * back to the waiting Flutter result.
 */
package com.zalraren.fusion.mall_repair;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.zalraren.fusion.mall_repair.base.BluetoothUtils;
import com.zalraren.fusion.mall_repair.ble.BleLockController;
import com.zalraren.fusion.mall_repair.ble.BleLockManager;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * Activity-bound handler: it needs the Activity to start screens and to read the location service.
 */
public final class BluetoothMethodHandler implements MethodChannel.MethodCallHandler {
    private Activity activity;
    private MethodChannel channel;

    /**
     * Registers itself as the channel's handler, so the Dart side must use the same channel name
     * for calls to arrive here.
     */
    public BluetoothMethodHandler(Activity activity, BinaryMessenger messenger) {
        this.channel = new MethodChannel(messenger, "flutter_native");
        this.channel.setMethodCallHandler(this);
        this.activity = activity;
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // A fresh map per call; for the lock calls this same instance is handed to the observer,
        // which fills it before replying.
        HashMap<String, String> hashMap = new HashMap<>();
        if (call.method.equals("toBleToolsVC")) {
            LogUtils.i("toBleToolsVC");
            Intent intent = new Intent(activity, ScanDeviceActivity.class);
            activity.startActivity(intent);
            // Replies with the empty map straight away, without waiting for the scan screen.
            result.success(hashMap);
            return;
        } else if (call.method.equals("getBleLockStatus")) {
            String lockName = call.argument("lockname");
            // The Flutter side sends only the suffix; for example "0012" becomes "TK-0012", and a
            // missing argument gives "TK-null".
            String fullLockName = "TK-" + lockName;
            LogUtils.i("BLUE_LOG  得到數據----lockName--- " + fullLockName);
            BleLockManager.Companion.getInstance().requestBle(fullLockName);
            // No reply is sent here. The observer is registered forever rather than to a lifecycle
            // and answers once, when a non-null value arrives. Each call adds its own observer.
            com.jeremyliao.liveeventbus.LiveEventBus.get("ble_lock").observeForever(new LockStatusObserver(hashMap, result));
        } else if (call.method.equals("openBuleTooth")) {
            boolean blueOpen = BluetoothUtils.isBluetoothEnabled();
            // Encodes the boolean as "1" or "0" under "result".
            hashMap.put("result", blueOpen ? "1" : "0");

            result.success(hashMap);


        } else if (call.method.equals("openLocation")) {
            boolean locationOpen = BluetoothUtils.isLocationEnabled(activity);
            LogUtils.i("BLUE_LOG    locationOpen "+ locationOpen);
            hashMap.put("result", locationOpen ? "1" : "0");

            result.success(hashMap);
        }else if (call.method.equals("openBlueLock")) {
            String lockName = call.argument("lockname");
            String fullLockName = "TK-" + lockName;
            LogUtils.i("BLUE_LOG 蓝牙开锁  得到數據----lockName--- " + fullLockName);
            // Uses BleLockController, not the BleLockManager used for status, and answers on a
            // different event key.
            BleLockController.Companion.getInstance().requestBle(fullLockName);
            com.jeremyliao.liveeventbus.LiveEventBus.get("ble_open_lock").observeForever(new OpenLockObserver(hashMap, result));
        }else if (call.method.equals("resetBLE")) {
            String resetType = call.argument("resetType");
            LogUtils.i("BLUE_LOG--------resetBLE-- resetType "+resetType);
            // "0" resets BleLockManager and "1" resets BleLockController; any other value, or
            // null, resets nothing but still replies success.
            if("0".equals(resetType)){
                BleLockManager.Companion.getInstance().resetBle();
            }else if("1".equals(resetType)){
                BleLockController.Companion.getInstance().resetBLE();
            }
            result.success(hashMap);

        }else {
            // Unknown method names get Flutter's not-implemented reply rather than an empty map.
            result.notImplemented();
        }

    }

}
