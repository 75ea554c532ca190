/*
 * Binds scanned BleDevice entries to item_device_info rows. Each row shows the Bluetooth name, MAC
 * address, advertised service UUIDs and signal strength, with labels in Chinese.
 */
package com.zalraren.fusion.mall_repair.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalraren.fusion.mall_repair.R;
import com.zalraren.fusion.mall_repair.base.BleDevice;

public final class DeviceInfoAdapter extends BaseQuickAdapter<BleDevice, BaseViewHolder> {
    public DeviceInfoAdapter() {
        // The list starts empty; data is supplied later through the adapter's data methods.
        super(R.layout.item_device_info, null);
    }

    @SuppressLint({"DefaultLocale", "NewApi"})
    @Override
    protected void convert(BaseViewHolder helper, BleDevice device) {
        // A null or empty name shows "Unknown" instead of "null" or a blank.
        helper.setText(R.id.tv_name, TextUtils.isEmpty(device.getBleName()) ? "蓝牙名称：Unknown" : "蓝牙名称：" + device.getBleName());
        helper.setText(R.id.tv_mac, "Mac地址：" + device.getBleAddress());
        // A reused row keeps the last device's text, so each field is set for every device.
        helper.setText(R.id.tv_uuid, "");
        // Expects every device to have had setScanRecord called; the record is used here without a
        // null check of its own.
        if (device.getScanRecord().getServiceUuids() != null) {
            if (!device.getScanRecord().getServiceUuids().isEmpty()) {
                // The UUID list is printed through its own toString on a new line after the label.
                String format = String.format("Service Uuid:\n%s", device.getScanRecord().getServiceUuids());
                helper.setText(R.id.tv_uuid, format);
            }
        }
        helper.setText(R.id.tv_rssi, "信号强度 " + device.getRssi());
    }
}
