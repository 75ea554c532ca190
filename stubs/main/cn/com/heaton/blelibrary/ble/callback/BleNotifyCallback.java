// Stand-in for the Android-BLE library (cn.com.heaton.blelibrary), written for this project.
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

/** Notification events, on the main thread. */
public abstract class BleNotifyCallback<T extends BleDevice> {
    /** A notification arrived; characteristic.getValue() holds its bytes. */
    public abstract void onChanged(T device, BluetoothGattCharacteristic characteristic);

    /** The client configuration descriptor was written: notifications are on. */
    public void onNotifySuccess(T device) {
    }
}
