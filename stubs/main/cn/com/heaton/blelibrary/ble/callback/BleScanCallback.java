// Stand-in for the Android-BLE library (cn.com.heaton.blelibrary), written for this project.
package cn.com.heaton.blelibrary.ble.callback;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

/** Scan events, on the main thread. */
public abstract class BleScanCallback<T extends BleDevice> {
    /** One advertisement: the device (one object per address), its RSSI and its raw record. */
    public abstract void onLeScan(T device, int rssi, byte[] scanRecord);

    public void onStart() {
    }

    public void onStop() {
    }

    public void onScanFailed(int errorCode) {
    }
}
