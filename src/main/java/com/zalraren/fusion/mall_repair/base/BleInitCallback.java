/*
 * Logs whether the BLE library's initialisation succeeded or failed, with the library's error code
 * on failure, under the tag "MainApplication".
 */
package com.zalraren.fusion.mall_repair.base;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleLog;

public final class BleInitCallback implements Ble.InitCallback {
    /**
     * Package-private, so only classes in this package, such as BaseApplication, can create it.
     */
    BleInitCallback() {
    }

    @Override
    public void failed(int errorCode) {
        BleLog.i("MainApplication", "初始化失败：" + errorCode);

    }

    @Override
    public void success() {
        BleLog.i("MainApplication", "初始化成功");
    }
}
