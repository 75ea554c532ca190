/*
 * Static checks that the channel handler reports to Flutter: whether the device has a Bluetooth
 * adapter, whether Bluetooth is switched on, and whether GPS or network location is enabled.
 */
package com.zalraren.fusion.mall_repair.base;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;

import com.blankj.utilcode.util.LogUtils;

public class  BluetoothUtils {

    //設備是否支持藍牙
    public static boolean isBluetoothAvailable(){
        // getDefaultAdapter returns null on hardware without Bluetooth.
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            //没有可用蓝牙
            LogUtils.w("没有可用蓝牙");
            return false;
        } else {
            return true;
        }
    }
    //檢查藍牙是否開啟
    public static boolean isBluetoothEnabled(){
        // The availability check runs first, so getState is never called on a null adapter. Only
        // STATE_ON counts, so an adapter that is turning on reports false.
        return isBluetoothAvailable() && BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_ON;
    }
    //檢查定位是否開啟（GPS或網路定位任一開啟即可）
    public static boolean isLocationEnabled(Activity ctt){
        // Reads the location service from the given Activity each time it is called.
        final LocationManager lm = (LocationManager) ctt.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        LogUtils.i("BLUE_LOG    gps "+gps+"  network "+network);
        // Either provider alone counts as enabled, for example GPS off with network on gives true.
        if (gps || network) {
            return true;
        }
        return false;
    }


}
