/*
 * Scan-result model extending the BLE library's device with signal strength, a timestamp and the
 * advertisement scan record. The scanner fills these through setters; they stay 0, 0 and null
 * until set.
 */
package com.zalraren.fusion.mall_repair.base;

import cn.com.heaton.blelibrary.ble.model.ScanRecord;

public class BleDevice extends cn.com.heaton.blelibrary.ble.model.BleDevice {
    private int rssi;
    private long timestamp;
    private ScanRecord scanRecord;

    public BleDevice(String address, String name) {
        super(address, name);
    }

    public int getRssi() {
        return rssi;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Null until setScanRecord is called; DeviceInfoAdapter reads it for every row.
     */
    public ScanRecord getScanRecord() {
        return scanRecord;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setScanRecord(ScanRecord scanRecord) {
        this.scanRecord = scanRecord;
    }
}
