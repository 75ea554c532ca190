// Stand-in for the Android-BLE library (cn.com.heaton.blelibrary), written for this project.
package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The BLE manager: LE scan, GATT connect, notify and write by UUID on android.bluetooth.
 * Every callback reaches the app on the main thread.
 */
@SuppressWarnings({"deprecation", "MissingPermission"})
public final class Ble<T extends BleDevice> {
    private static final Ble<?> INSTANCE = new Ble<>();
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // Error codes, as the app's tables name them.
    private static final int NOT_INIT = 2000;
    private static final int NOT_SUPPORT = 2005;
    private static final int NOT_ENABLED = 2006;
    private static final int INVALID_ADDRESS = 2010;
    private static final int SCAN_ALREADY = 2020;
    private static final int SCAN_ERROR = 2023;
    private static final int CONNECT_ALREADY = 2030;
    private static final int CONNECT_FAILED = 2031;
    private static final int CONNECT_TIMEOUT = 2034;
    private static final int MAX_CONNECT = 2035;
    private static final int NO_SERVICE = 2040;
    private static final int DEVICE_NULL = 2041;
    private static final int CHARA_NULL = 2050;

    private final Object locker = new Object();
    private final Options options = new Options();
    private final Map<String, T> devices = new HashMap<>();              // one BleDevice per address
    private final Map<String, BluetoothDevice> remotes = new HashMap<>(); // as the scan saw them
    private final Map<String, Conn> conns = new HashMap<>();
    private Context context;
    private Handler handler;
    private Scan scan;

    private Ble() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends BleDevice> Ble<T> getInstance() {
        return (Ble<T>) INSTANCE;
    }

    public static Options options() {
        return INSTANCE.options;
    }

    /** The lock the app may hold around its own scan bookkeeping. */
    public Object getLocker() {
        return locker;
    }

    public interface InitCallback {
        void failed(int failedCode);

        void success();
    }

    /** Settings; create(context, cb) starts the library with them. */
    public static final class Options {
        public boolean logBleEnable = true;
        public boolean throwBleException = true;
        public String logTAG = "AndroidBLE";
        public boolean autoConnect = false;
        public boolean ignoreRepeat = false;
        public long scanPeriod = 10000;
        public long connectTimeout = 10000;
        public int maxConnectNum = 7;
        public UUID uuidService;
        public UUID uuidReadCha;
        public UUID uuidWriteCha;
        public UUID uuidNotifyCha;

        public Options setLogBleEnable(boolean v) { logBleEnable = v; return this; }
        public Options setThrowBleException(boolean v) { throwBleException = v; return this; }
        public Options setLogTAG(String v) { logTAG = v; return this; }
        public Options setAutoConnect(boolean v) { autoConnect = v; return this; }
        public Options setIgnoreRepeat(boolean v) { ignoreRepeat = v; return this; }
        public Options setScanPeriod(long v) { scanPeriod = v; return this; }
        public Options setConnectTimeout(long v) { connectTimeout = v; return this; }
        public Options setMaxConnectNum(int v) { maxConnectNum = v; return this; }
        public Options setUuidService(UUID v) { uuidService = v; return this; }
        public Options setUuidReadCha(UUID v) { uuidReadCha = v; return this; }
        public Options setUuidWriteCha(UUID v) { uuidWriteCha = v; return this; }
        public Options setUuidNotifyCha(UUID v) { uuidNotifyCha = v; return this; }

        public void create(Context context, InitCallback callback) {
            INSTANCE.init(context, callback);
        }
    }

    /** Starts clean (a new Application, e.g. a new test, drops the old state), then reports. */
    private void init(Context ctx, InitCallback callback) {
        synchronized (locker) {
            if (scan != null) {
                scan.active = false;
                scan = null;
            }
            for (Conn c : conns.values()) {
                c.closed = true;
            }
            conns.clear();
            devices.clear();
            remotes.clear();
            context = ctx == null || ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
            handler = new Handler(Looper.getMainLooper());
        }
        if (callback != null) {
            if (BluetoothAdapter.getDefaultAdapter() == null) {
                callback.failed(NOT_SUPPORT);
            } else {
                callback.success();
            }
        }
    }

    private void post(Runnable r) {
        handler().post(r);
    }

    private Handler handler() {
        synchronized (locker) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            return handler;
        }
    }

    private void log(String msg) {
        BleLog.i(options.logTAG, msg);
    }

    // ---------------------------------------------------------------- scan

    public boolean isScanning() {
        synchronized (locker) {
            return scan != null;
        }
    }

    public void startScan(BleScanCallback<T> callback) {
        if (callback == null) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = null;
        int error = 0;
        Scan s = null;
        synchronized (locker) {
            if (scan != null) {
                error = SCAN_ALREADY;
            } else if (adapter == null) {
                error = NOT_SUPPORT;
            } else if (!adapter.isEnabled() || (scanner = adapter.getBluetoothLeScanner()) == null) {
                error = NOT_ENABLED;
            } else {
                s = new Scan(callback, scanner);
                scan = s;
            }
        }
        if (s == null) {
            int code = error;
            post(() -> callback.onScanFailed(code));
            return;
        }
        post(callback::onStart);
        if (options.scanPeriod > 0) {
            handler().postDelayed(s.timeout, options.scanPeriod);
        }
        try {
            scanner.startScan(s);
        } catch (RuntimeException e) { // e.g. SecurityException without the scan permission
            log("startScan: " + e);
            s.fail(SCAN_ERROR);
        }
    }

    public void stopScan() {
        Scan s;
        synchronized (locker) {
            s = scan;
            if (s == null) {
                return;
            }
            scan = null;
            s.active = false;
        }
        handler().removeCallbacks(s.timeout);
        try {
            s.scanner.stopScan(s);
        } catch (RuntimeException e) { // adapter already off
            log("stopScan: " + e);
        }
        post(s.callback::onStop);
    }

    private final class Scan extends ScanCallback {
        final BleScanCallback<T> callback;
        final BluetoothLeScanner scanner;
        final Set<String> seen = new HashSet<>();
        final Runnable timeout = this::timeUp;
        volatile boolean active = true;

        Scan(BleScanCallback<T> callback, BluetoothLeScanner scanner) {
            this.callback = callback;
            this.scanner = scanner;
        }

        private void timeUp() {
            if (active && isScanning()) {
                stopScan();
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            post(() -> deliver(result));
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult r : results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            log("onScanFailed: " + errorCode);
            post(() -> fail(SCAN_ERROR));
        }

        void fail(int code) {
            synchronized (locker) {
                if (!active) {
                    return;
                }
                active = false;
                if (scan == this) {
                    scan = null;
                }
            }
            handler().removeCallbacks(timeout);
            post(() -> callback.onScanFailed(code));
        }

        @SuppressWarnings("unchecked")
        private void deliver(ScanResult result) {
            if (!active || result == null || result.getDevice() == null) {
                return;
            }
            BluetoothDevice remote = result.getDevice();
            String address = remote.getAddress();
            android.bluetooth.le.ScanRecord record = result.getScanRecord();
            String name = null;
            try {
                name = remote.getName();
            } catch (SecurityException e) {
                log("getName: " + e);
            }
            if (name == null && record != null) {
                name = record.getDeviceName();
            }
            T device;
            synchronized (locker) {
                remotes.put(address, remote);
                device = devices.get(address);
                if (device == null) {
                    device = (T) new BleDevice(address, name);
                    devices.put(address, device);
                } else if (name != null && !name.equals(device.getBleName())) {
                    device.setBleName(name);
                }
                if (options.ignoreRepeat && !seen.add(address)) {
                    return;
                }
            }
            byte[] bytes = record != null && record.getBytes() != null ? record.getBytes() : new byte[0];
            callback.onLeScan(device, result.getRssi(), bytes);
        }
    }

    // ---------------------------------------------------------------- connect

    public void connect(T device, BleConnectCallback<T> callback) {
        if (device == null) {
            log("connect: device is null");
            return;
        }
        String address = device.getBleAddress();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Conn conn = null;
        int error = 0;
        synchronized (locker) {
            if (context == null) {
                error = NOT_INIT;
            } else if (adapter == null) {
                error = NOT_SUPPORT;
            } else if (!adapter.isEnabled()) {
                error = NOT_ENABLED;
            } else if (conns.containsKey(address)) {
                Conn old = conns.get(address);
                if (callback != null && !old.callbacks.contains(callback)) {
                    old.callbacks.add(callback);
                }
                error = CONNECT_ALREADY;
            } else if (conns.size() >= options.maxConnectNum) {
                error = MAX_CONNECT;
            } else {
                BluetoothDevice remote = remotes.get(address);
                try {
                    if (remote == null) {
                        remote = adapter.getRemoteDevice(address);
                    }
                    conn = new Conn(device, remote);
                    if (callback != null) {
                        conn.callbacks.add(callback);
                    }
                    conns.put(address, conn);
                    devices.put(address, device);
                } catch (IllegalArgumentException e) {
                    error = INVALID_ADDRESS;
                }
            }
        }
        if (conn == null) {
            int code = error;
            if (callback != null) {
                post(() -> callback.onConnectFailed(device, code));
            }
            return;
        }
        device.setConnectionState(BleDevice.CONNECTING);
        conn.notifyChanged();
        if (options.connectTimeout > 0) {
            handler().postDelayed(conn.timeout, options.connectTimeout);
        }
        BluetoothGatt gatt = null;
        try {
            gatt = conn.remote.connectGatt(context, options.autoConnect, conn);
        } catch (RuntimeException e) {
            log("connectGatt: " + e);
        }
        if (gatt == null) {
            conn.end(CONNECT_FAILED);
        } else if (conn.gatt == null) {
            conn.gatt = gatt;
        }
    }

    public void disconnect(T device) {
        if (device == null) {
            return;
        }
        Conn c;
        synchronized (locker) {
            c = conns.get(device.getBleAddress());
        }
        if (c != null) {
            c.end(0);
        } else {
            device.setConnectionState(BleDevice.DISCONNECTED);
        }
    }

    /** Stops delivering connection events to this callback. */
    public void cancelCallback(BleConnectCallback<T> callback) {
        synchronized (locker) {
            for (Conn c : conns.values()) {
                c.callbacks.remove(callback);
            }
        }
    }

    // ---------------------------------------------------------------- notify and write

    public void enableNotifyByUuid(T device, boolean enable, UUID serviceUuid, UUID characteristicUuid,
                                   BleNotifyCallback<T> callback) {
        Conn c = connected(device);
        BluetoothGattCharacteristic ch = c == null ? null : c.characteristic(serviceUuid, characteristicUuid);
        if (ch == null) {
            log("enableNotify: not connected, or no characteristic " + characteristicUuid);
            return;
        }
        if (enable && callback != null) {
            c.notifies.put(characteristicUuid, callback);
        } else {
            c.notifies.remove(characteristicUuid);
        }
        BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CONFIG);
        boolean ok = c.gatt.setCharacteristicNotification(ch, enable) && descriptor != null;
        if (ok) {
            boolean indicateOnly = (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                    && (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
            descriptor.setValue(!enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                    : indicateOnly ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            ok = c.gatt.writeDescriptor(descriptor);
        }
        if (!ok) {
            log("enableNotify: refused for " + characteristicUuid + " (descriptor " + descriptor + ")");
        }
    }

    public void writeByUuid(T device, byte[] data, UUID serviceUuid, UUID characteristicUuid,
                            BleWriteCallback<T> callback) {
        if (device == null) {
            log("write: device is null");
            return;
        }
        Conn c = connected(device);
        int error = 0;
        if (c == null) {
            error = DEVICE_NULL;
        } else if (c.gatt.getService(serviceUuid) == null) {
            error = NO_SERVICE;
        } else {
            BluetoothGattCharacteristic ch = c.characteristic(serviceUuid, characteristicUuid);
            if (ch == null) {
                error = CHARA_NULL;
            } else {
                Write w = new Write(ch, data == null ? new byte[0] : data.clone(), callback);
                synchronized (c.writes) {
                    c.writes.add(w); // before the write: a stack may answer inside writeCharacteristic
                }
                boolean ok;
                synchronized (ch) { // the characteristic holds the value until the stack has sent it
                    ch.setValue(w.data);
                    try {
                        ok = c.gatt.writeCharacteristic(ch);
                    } catch (RuntimeException e) {
                        log("writeCharacteristic: " + e);
                        ok = false;
                    }
                }
                if (!ok) {
                    synchronized (c.writes) {
                        c.writes.remove(w);
                    }
                    error = BluetoothGatt.GATT_FAILURE;
                }
            }
        }
        if (error != 0) {
            log("write failed: " + error);
            if (callback != null) {
                int code = error;
                post(() -> callback.onWriteFailed(device, code));
            }
        }
    }

    private Conn connected(T device) {
        if (device == null) {
            return null;
        }
        synchronized (locker) {
            Conn c = conns.get(device.getBleAddress());
            return c != null && c.gatt != null && !c.closed && c.device.isConnected() ? c : null;
        }
    }

    private final class Write {
        final BluetoothGattCharacteristic ch;
        final byte[] data;
        final BleWriteCallback<T> callback;

        Write(BluetoothGattCharacteristic ch, byte[] data, BleWriteCallback<T> callback) {
            this.ch = ch;
            this.data = data;
            this.callback = callback;
        }
    }

    /** One GATT link; its BluetoothGattCallback hops every event onto the main thread. */
    private final class Conn extends BluetoothGattCallback {
        final T device;
        final BluetoothDevice remote;
        volatile BluetoothGatt gatt;
        volatile boolean closed;
        final List<BleConnectCallback<T>> callbacks = new CopyOnWriteArrayList<>();
        final Map<UUID, BleNotifyCallback<T>> notifies = new ConcurrentHashMap<>();
        final List<Write> writes = new ArrayList<>();
        final Runnable timeout = this::timeUp;

        Conn(T device, BluetoothDevice remote) {
            this.device = device;
            this.remote = remote;
        }

        private void timeUp() {
            if (!closed && !device.isConnected()) {
                log("connect timeout: " + device.getBleAddress());
                end(CONNECT_TIMEOUT);
            }
        }

        BluetoothGattCharacteristic characteristic(UUID serviceUuid, UUID characteristicUuid) {
            BluetoothGattService service = gatt.getService(serviceUuid);
            return service == null ? null : service.getCharacteristic(characteristicUuid);
        }

        void notifyChanged() {
            post(() -> {
                for (BleConnectCallback<T> cb : callbacks) {
                    cb.onConnectionChanged(device);
                }
            });
        }

        /** Closes the link and reports it; failCode 0 is a plain disconnect. */
        void end(int failCode) {
            synchronized (locker) {
                if (closed) {
                    return;
                }
                closed = true;
                if (conns.get(device.getBleAddress()) == this) {
                    conns.remove(device.getBleAddress());
                }
            }
            handler().removeCallbacks(timeout);
            BluetoothGatt g = gatt;
            if (g != null) {
                try {
                    g.disconnect();
                    g.close();
                } catch (RuntimeException e) {
                    log("close: " + e);
                }
            }
            device.setConnectionState(BleDevice.DISCONNECTED);
            if (failCode != 0) {
                post(() -> {
                    for (BleConnectCallback<T> cb : callbacks) {
                        cb.onConnectFailed(device, failCode);
                    }
                });
            }
            notifyChanged();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            post(() -> {
                if (closed) {
                    return;
                }
                if (gatt == null) {
                    gatt = g;
                }
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    if (device.isConnected()) {
                        return;
                    }
                    handler().removeCallbacks(timeout);
                    device.setConnectionState(BleDevice.CONNECTED);
                    notifyChanged();
                    if (!g.discoverServices()) {
                        log("discoverServices refused: " + device.getBleAddress());
                        end(NO_SERVICE);
                    }
                } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                    log("connection lost: status " + status + ", state " + newState);
                    end(device.isConnecting() ? CONNECT_FAILED : 0);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(() -> {
                if (closed) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    log("onServicesDiscovered: status " + status);
                    end(NO_SERVICE);
                    return;
                }
                for (BleConnectCallback<T> cb : callbacks) {
                    cb.onServicesDiscovered(device, g);
                }
                for (BleConnectCallback<T> cb : callbacks) {
                    cb.onReady(device);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            post(() -> {
                if (closed || !CLIENT_CONFIG.equals(descriptor.getUuid())) {
                    return;
                }
                BleNotifyCallback<T> cb = notifies.get(descriptor.getCharacteristic().getUuid());
                if (status == BluetoothGatt.GATT_SUCCESS && cb != null) {
                    cb.onNotifySuccess(device);
                } else if (status != BluetoothGatt.GATT_SUCCESS) {
                    log("enableNotify: descriptor write status " + status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            changed(ch, ch.getValue());
        }

        // API 33+: the stack calls this one (its default calls the one above).
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            changed(ch, value);
        }

        private void changed(BluetoothGattCharacteristic ch, byte[] value) {
            byte[] copy = value == null ? new byte[0] : value.clone();
            post(() -> {
                BleNotifyCallback<T> cb = notifies.get(ch.getUuid());
                if (closed || cb == null) {
                    return;
                }
                synchronized (ch) { // another thread's write may be on its way out
                    ch.setValue(copy);
                    cb.onChanged(device, ch);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            Write w = null;
            synchronized (writes) {
                for (Write x : writes) {
                    if (x.ch.getUuid().equals(ch.getUuid())) {
                        w = x;
                        break;
                    }
                }
                writes.remove(w);
            }
            if (w == null || w.callback == null) {
                return;
            }
            Write done = w;
            post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    synchronized (done.ch) { // another thread's write may be on its way out
                        done.ch.setValue(done.data);
                        done.callback.onWriteSuccess(device, done.ch);
                    }
                } else {
                    done.callback.onWriteFailed(device, status);
                }
            });
        }
    }
}
