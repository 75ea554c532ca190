package com.zalraren.fusion.mall_repair.base;

import androidx.multidex.MultiDex;

import cn.com.heaton.blelibrary.ble.a;
import cn.com.heaton.blelibrary.ble.d_2;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.flutter.app.c;

import java.util.UUID;

public final class BaseApplication extends c {
    private final  String serviceUuid = "0000ffe0-0000-1000-8000-00805f9b34fb";
    private final  String characteristicUuid = "0000ffe1-0000-1000-8000-00805f9b34fb";


    public BaseApplication() {
        super();
    }

    public final void initBle() {
        d_2 bleConfig = a.p();
        bleConfig.j(true);
        bleConfig.n(true);
        bleConfig.k("AndroidBLE");
        bleConfig.g(false);
        bleConfig.i(false);
        bleConfig.h(10000);
        bleConfig.m(6000);
        bleConfig.l(7);
        UUID deviceServiceUUID = UUID.fromString(this.serviceUuid);
        bleConfig.q(deviceServiceUUID);
        UUID rxCharacteristic = UUID.fromString(this.characteristicUuid);
        bleConfig.r(rxCharacteristic);
        UUID txCharacteristic = UUID.fromString(this.characteristicUuid);
        bleConfig.p(txCharacteristic);
        UUID uUID = UUID.fromString(this.characteristicUuid);
        bleConfig.o(uUID);
        bleConfig.a(this, new BleInitCallback());
    }

    public final void initRefreshHeader() {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(RefreshHeaderCreator.INSTANCE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        initRefreshHeader();
        initBle();
    }
}
