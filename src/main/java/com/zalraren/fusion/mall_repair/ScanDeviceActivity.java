/*
 * Scans for Bluetooth LE devices and lists those whose advertised name starts with "TK", so the
 * user can pick one to open in BlueUtilActivity. initData asks for the location permission, and
 * either a grant with Bluetooth on or a pull-to-refresh calls startScan, which clears the list and
 * starts the scan with scanCallback. The callback shares the list with the adapter: onLeScan adds
 * new devices or updates the RSSI of known ones. onStop sorts the list by signal strength, redraws
 * it and ends the loading and refresh indicators. Tapping an item stops any running scan and
 * passes the chosen device on in a Bundle.
 */
package com.zalraren.fusion.mall_repair;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.model.ScanRecord;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalraren.fusion.mall_repair.adapter.DeviceInfoAdapter;
import com.zalraren.fusion.mall_repair.adapter.MyLinearLayoutManager;
import com.zalraren.fusion.mall_repair.base.BaseActivity;
import com.zalraren.fusion.mall_repair.base.BleDevice;
import com.zalraren.fusion.mall_repair.base.BluetoothUtils;
import com.zalraren.fusion.mall_repair.databinding.ActivityScanBinding;

import java.util.ArrayList;
import java.util.List;

public final class ScanDeviceActivity extends BaseActivity {

    /**
     * Set in initViews; initData, the refresh listener and the scan callbacks all read it, so
     * initViews has to run before them.
     */
    private ActivityScanBinding binding;
    /**
     * Found devices; initRecyclerView gives this same list to the adapter, and the scan callback
     * changes it under the Ble locker and then notifies the adapter.
     */
    private List<BleDevice> list;
    private Ble<cn.com.heaton.blelibrary.ble.model.BleDevice> ble;
    private DeviceInfoAdapter blueAdapter;

    /**
     * Every event here touches list, blueAdapter or binding, so scanning can only start once
     * initData and initViews have set them.
     */
    private final BleScanCallback<cn.com.heaton.blelibrary.ble.model.BleDevice> scanCallback = new BleScanCallback<cn.com.heaton.blelibrary.ble.model.BleDevice>() {
        @Override
        public void onScanFailed(int error) {
            // Hides the loading indicator and logs the raw code. Each known library error code
            // then gets its own log line, and any other code gets only the generic one.
            super.onScanFailed(error);
            showLoading(false);
            LogUtils.i("BLUE_LOG", "onScanFailed: " + error);
            switch (error) {
                case 2000:
                    LogUtils.i("BLUE_LOG蓝牙框架没有初始化");
                    break;
                case 2001:
                    LogUtils.i("BLUE_LOG蓝牙重复初始化");
                    break;
                case 2005:
                    LogUtils.i("BLUE_LOG蓝牙不支持");
                    break;
                case 2006:
                    LogUtils.i("BLUE_LOG蓝牙未打开");
                    break;
                case 2008:
                    LogUtils.i("BLUE_LOG蓝牙权限错误");
                    break;
                case 2007:
                    LogUtils.i("BLUE_LOG无效蓝牙");
                    break;
                case 2009:
                    LogUtils.i("BLUE_LOG没有找到设备");
                    break;
                case 2010:
                    LogUtils.i("BLUE_LOG无效地址");
                    break;
                case 2040:
                    LogUtils.i("BLUE_LOG蓝牙没有服务");
                    break;
                case 2041:
                    LogUtils.i("BLUE_LOG蓝牙设备为空");
                    break;
                case 2050:
                    LogUtils.i("BLUE_LOG蓝牙CharaUuid为空");
                    break;
                case 2045:
                    LogUtils.i("BLUE_LOG蓝牙设备id未初始化");
                    break;
                case 2030:
                    LogUtils.i("BLUE_LOG蓝牙重复连接");
                    break;
                case 2033:
                    LogUtils.i("BLUE_LOG蓝牙连接异常");
                    break;
                case 2032:
                    LogUtils.i("BLUE_LOG蓝牙连接错误");
                    break;
                case 2031:
                    LogUtils.i("BLUE_LOG蓝牙连接失败");
                    break;
                case 2034:
                    LogUtils.i("BLUE_LOG蓝牙连接超时");
                    break;
                case 2035:
                    LogUtils.i("BLUE_LOG蓝牙最大连接数量异常");
                    break;
                case 2020:
                    LogUtils.i("BLUE_LOG重复开始扫描");
                    break;
                case 2021:
                    LogUtils.i("BLUE_LOG重复停止扫描");
                    break;
                case 2022:
                    LogUtils.i("BLUE_LOG频繁扫描");
                    break;
                case 2023:
                    LogUtils.i("BLUE_LOG蓝牙扫描出错");
                    break;
                default:
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // The indicator turned on here is turned off again by onStop or onScanFailed.
            showLoading(true);
        }

        @Override
        public void onStop() {
            super.onStop();
            LogUtils.i("BLUE_LOG", "onStop: ");
            // Sorting happens once, when the scan ends, not per result, which is why the whole
            // list is then redrawn with notifyDataSetChanged.
            list = sortByRssi(list);
            blueAdapter.notifyDataSetChanged();
            showLoading(false);
            binding.swipeRefreshLayout.finishRefresh();
        }

        @SuppressLint("NewApi")
        @Override
        public void onLeScan(cn.com.heaton.blelibrary.ble.model.BleDevice device, int rssi, byte[] scanRecord) {
            // The lock is held across the search and the insert, so both act on one consistent
            // list.
            synchronized (ble.getLocker()) {
                // 判断是否为已存在的设备更新RSSI
                for (int i = 0, len = list.size(); i < len; i++) {
                    BleDevice bleDevice = list.get(i);
                    if (TextUtils.equals(bleDevice.getBleAddress(), device.getBleAddress())) {
                        if (bleDevice.getRssi() != rssi) {
                            // A device's RSSI is updated at most once per 1000 ms. For example, a
                            // new reading 400 ms after the last update is dropped, which limits
                            // item redraws.
                            if (System.currentTimeMillis() - bleDevice.getTimestamp() > 1000) {
                                bleDevice.setTimestamp(System.currentTimeMillis());
                                bleDevice.setRssi(rssi);
                                blueAdapter.notifyItemChanged(i);
                            }
                        }
                        return;
                    }
                }
                // 新设备添加到列表 && 蓝牙名设备
                if (!TextUtils.isEmpty(device.getBleName()) && device.getBleName().startsWith("TK")) {
                    LogUtils.i("BLUE_LOG", "device: " + device);
                    BleDevice newDevice = new BleDevice(device.getBleAddress(), device.getBleName());
                    newDevice.setScanRecord(ScanRecord.parseFromBytes(scanRecord));
                    newDevice.setRssi(rssi);
                    list.add(newDevice);
                    blueAdapter.notifyItemInserted(list.size() - 1);
                }
            }
        }
    };

    /**
     * Bubble sort in place by ascending absolute RSSI, so stronger signals come first. For
     * example, [-70, -40] gives 70 > 40, so the pair swaps to [-40, -70]. Pass j leaves the
     * largest remaining magnitude at index len - j - 1, so the inner loop stops there. The method
     * returns the same list object it was given, so the field still holds the instance handed to
     * the adapter. An empty or single-item list comes back unchanged.
     */
    private List<BleDevice> sortByRssi(List<BleDevice> list) {
        for (int j = 0, len = list.size(); j < len; j++) {
            for (int i = 0, end = list.size() - j - 1; i < end; i++) {
                if (Math.abs(list.get(i).getRssi()) > Math.abs(list.get(i + 1).getRssi())) {
                    BleDevice bleDevice = list.get(i + 1);
                    list.set((i + 1), list.get(i)); // 升序
                    list.set(i, bleDevice);
                }
            }
        }
        return list;
    }

    /**
     * 扫描列表初始化
     */
    private void initRecyclerView() {

        // 设备列表
        binding.recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        blueAdapter = new DeviceInfoAdapter();
        binding.recyclerView.setAdapter(blueAdapter);
        blueAdapter.setNewInstance(list);
        blueAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                LogUtils.i("BLUE_LOG" + "    " + list.get(position));
                // Stops any running scan before the device screen opens.
                if (ble.isScanning()) {
                    ble.stopScan();
                }
                // 跳转蓝牙页面
                Intent intent = new Intent(ScanDeviceActivity.this, BlueUtilActivity.class);
                Bundle bundle = new Bundle();
                // The device goes under the key "bleDevice", and the receiving activity has to
                // read that same key.
                bundle.putParcelable("bleDevice", list.get(position));

                intent.putExtras(bundle);

                startActivity(intent);
            }
        });
    }

    /**
     * 开始扫描
     */
    private void startScan() {
        // Loading is shown first and hidden again, with the pull-to-refresh, on the
        // disabled-Bluetooth return.
        showLoading(true);
        if (!BluetoothUtils.isBluetoothEnabled()) {
            showLoading(false);
            binding.swipeRefreshLayout.finishRefresh();
            ToastUtils.showShort("请开启手机蓝牙");
            return;
        }

        // A second scan is refused while one is running. Otherwise the old results are cleared and
        // the adapter is told before the new scan starts, so stale devices never mix with new
        // ones.
        if (!ble.isScanning()) {
            list.clear();
            blueAdapter.notifyDataSetChanged();
            ble.startScan(scanCallback);
        } else {
            ToastUtils.showShort("蓝牙正在扫描");
        }
    }

    @Override
    protected void initData() {
        // ble and list must be set before initRecyclerView, which hands list to the adapter, and
        // before any scan can start.
        ble = Ble.getInstance();
        list = new ArrayList<>();

        initRecyclerView();
        binding.swipeRefreshLayout.setOnRefreshListener(refreshLayout -> {
            startScan();
        });

        // Scanning starts from here only when the location permission is granted and Bluetooth is
        // on. After a denial only a toast is shown, and a pull-to-refresh can still call startScan
        // directly.
        PermissionUtils permissionUtils = PermissionUtils.permission("LOCATION");
        permissionUtils.callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                if (BluetoothUtils.isBluetoothEnabled()) {
                    startScan();
                } else {
                    ToastUtils.showShort("请开启蓝牙");
                }
            }

            @Override
            public void onDenied() {
                ToastUtils.showShort("请开启定位权限");
            }
        });
        permissionUtils.request();
    }

    @Override
    protected void initViews() {
        // Inflates the layout through view binding and makes it the content view, so binding is
        // ready for initData and the callbacks.
        binding = ActivityScanBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        titleBar.setTitle("扫描设备");
        // The toolbar's left menu closes this screen.
        titleBar.setLeftMenuClickListener(view -> {
            finish();
        });
    }
}
