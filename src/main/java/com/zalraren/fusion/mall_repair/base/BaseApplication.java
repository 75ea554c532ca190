/*
 * Application class that also hosts Flutter. On start it installs MultiDex, registers a default
 * pull-to-refresh header, and configures the BLE library. The BLE setup uses one service UUID and
 * one characteristic UUID, and that characteristic serves for reading, writing and notifications.
 */
package com.zalraren.fusion.mall_repair.base;

import androidx.multidex.MultiDex;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.Ble.Options;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.flutter.app.FlutterApplication;

import java.util.UUID;

public final class BaseApplication extends FlutterApplication {
    /**
     * Full 128-bit UUID strings, parsed with UUID.fromString, so they must keep this exact
     * hyphenated form.
     */
    private final  String serviceUuid = "0000ffe0-0000-1000-8000-00805f9b34fb";
    private final  String characteristicUuid = "0000ffe1-0000-1000-8000-00805f9b34fb";


    public final void initBle() {
        Options bleConfig = Ble.options();
        bleConfig.setLogBleEnable(true);
        bleConfig.setThrowBleException(true);
        bleConfig.setLogTAG("AndroidBLE");
        // Connections are made only on request, not re-established automatically.
        bleConfig.setAutoConnect(false);
        bleConfig.setIgnoreRepeat(false);
        // Scan period 10000, connect timeout 6000, and at most 7 devices connected at once, in the
        // library's own units.
        bleConfig.setScanPeriod(10000);
        bleConfig.setConnectTimeout(6000);
        bleConfig.setMaxConnectNum(7);
        UUID deviceServiceUUID = UUID.fromString(this.serviceUuid);
        bleConfig.setUuidService(deviceServiceUUID);
        UUID rxCharacteristic = UUID.fromString(this.characteristicUuid);
        // Read, write and notify all use the same characteristic UUID.
        bleConfig.setUuidReadCha(rxCharacteristic);
        UUID txCharacteristic = UUID.fromString(this.characteristicUuid);
        bleConfig.setUuidWriteCha(txCharacteristic);
        UUID notifyCharacteristic = UUID.fromString(this.characteristicUuid);
        bleConfig.setUuidNotifyCha(notifyCharacteristic);
        // The outcome goes to BleInitCallback, which only logs it, so a failed init does not stop
        // the app.
        bleConfig.create(this, new BleInitCallback());
    }

    public final void initRefreshHeader() {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(RefreshHeaderCreator.INSTANCE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed at the start of onCreate, before the other setup code in this method runs.
        MultiDex.install(this);
        initRefreshHeader();
        initBle();
    }
}
