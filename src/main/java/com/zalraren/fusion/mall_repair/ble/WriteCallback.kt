/*
 * Reports the outcome of each write made by sendCommand: a failure shows a toast and logs the
 * library error code, and a success logs the characteristic value as hex. sendCommand creates a
 * new instance for every write, and the class keeps no state.
 */
package com.zalraren.fusion.mall_repair.ble

import android.bluetooth.BluetoothGattCharacteristic
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback
import cn.com.heaton.blelibrary.ble.model.BleDevice
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils as q

internal class WriteCallback: BleWriteCallback<BleDevice>() {
    override fun onWriteFailed(device: BleDevice?, errorCode: Int) {
        super.onWriteFailed(device, errorCode)
        ToastUtils.showShort("写入命令失败")
        q.i("BLUE_LOG   App下发指令 onWriteFailed  " + errorCode.toString())
    }

    override fun onWriteSuccess(device: BleDevice?, characteristic: BluetoothGattCharacteristic?) {
      q.i("BLUE_LOG   App下发指令 onWriteSuccess  " + cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(characteristic?.value))
    }
}
