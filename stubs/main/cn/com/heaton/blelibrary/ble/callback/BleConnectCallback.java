// Stand-in for the Android-BLE library (cn.com.heaton.blelibrary), written for this project.
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGatt;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

/** Connection events, on the main thread. */
public abstract class BleConnectCallback<T extends BleDevice> {
    /** The device's connection state changed (see BleDevice.getConnectionState()). */
    public abstract void onConnectionChanged(T device);

    public void onConnectFailed(T device, int errorCode) {
    }

    /** Services were discovered and the device can be used. */
    public void onReady(T device) {
    }

    public void onServicesDiscovered(T device, BluetoothGatt gatt) {
    }
}
