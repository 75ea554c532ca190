package com.zalraren.fusion.mall_repair.ble

import android.bluetooth.BluetoothGattCharacteristic
import cn.com.heaton.blelibrary.ble.f.i_2
import cn.com.heaton.blelibrary.ble.h.a
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.q

internal class WriteCallback: i_2<a>() {
    override fun a(device: a?, errorCode: Int) {
        super.a(device, errorCode)
        ToastUtils.w("写入命令失败")
        q.i("BLUE_LOG   App下发指令 onWriteFailed  " + errorCode.toString())
    }

    override fun b(device: a?, characteristic: BluetoothGattCharacteristic?) {
      q.i("BLUE_LOG   App下发指令 onWriteSuccess  " + cn.com.heaton.blelibrary.ble.m.a.b(characteristic?.value))
    }
}
