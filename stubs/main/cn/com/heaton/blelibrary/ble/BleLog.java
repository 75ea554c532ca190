// Stand-in for the Android-BLE library (cn.com.heaton.blelibrary), written for this project.
package cn.com.heaton.blelibrary.ble;

import android.util.Log;

/** The library's log: android.util.Log when Options.logBleEnable is on. */
public final class BleLog {
    private BleLog() {
    }

    public static void i(String tag, String msg) {
        if (Ble.options().logBleEnable) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
