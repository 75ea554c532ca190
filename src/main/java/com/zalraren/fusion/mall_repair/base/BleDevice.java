package com.zalraren.fusion.mall_repair.base;

import cn.com.heaton.blelibrary.ble.h.a;
import cn.com.heaton.blelibrary.ble.h.c;

public class BleDevice extends a {
    private int rssi;
    private long timestamp;
    private c scanRecord;

    public BleDevice(String address, String name) {
        super(address, name);
    }

    public int getRssi() {
        return rssi;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public c getScanRecord() {
        return scanRecord;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setScanRecord(c scanRecord) {
        this.scanRecord = scanRecord;
    }
}
