package com.zalraren.fusion.mall_repair.base;

import cn.com.heaton.blelibrary.ble.a;
import cn.com.heaton.blelibrary.ble.c;

public final class BleInitCallback implements a.a_2 {
    BleInitCallback() {
    }

    @Override
    public void a(int errorCode) {
        c.c("MainApplication", "初始化失败：" + errorCode);

    }

    @Override
    public void b() {
        c.c("MainApplication", "初始化成功");
    }
}
