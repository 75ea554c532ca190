// Stand-in for the lock device ("TK-..."), which can't be had here: it advertises, takes the
// connection and answers the app's commands through Robolectric's Bluetooth shadows, the radio of
// the tests and of the README's example.
package lock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public final class TkLock {
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String IP_PARTS = "123456789AB";

    public final String name;
    public final String address;
    public String id;
    /** "1" when the lock has network time, "0" when it hasn't. */
    public String network = "1";
    /** "1" open, "0" closed. */
    public String lockState = "0";
    public String signal = "23";
    /** What each write set, by its command: SD1, SD2, BT, SA1..SAB, SP, SN, ST, WM, WN1..WN3. */
    public final Map<String, String> settings = new HashMap<>();
    /** Each command received, as text ("ID*0", "SP*0080"); a handshake as "[". The app's heartbeat writes from its own thread. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public TkLock(String name, String address, String id) {
        this.name = name;
        this.address = address;
        this.id = id;
    }

    /** Comes in range: shows in the scans running now and in later ones, and takes a connection. */
    public TkLock advertise(int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        ScanResult result = new ScanResult(device, advertisement(), rssi, 0L);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : new ArrayList<>(scanner.getScanCallbacks())) {
            callback.onScanResult(1, result);
        }
        return this;
    }

    private ScanRecord advertisement() {
        byte[] label = name.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {2, 0x01, 0x06, 3, 0x03, (byte) 0xE0, (byte) 0xFF}, 0, 7);
        out.write(label.length + 1);
        out.write(0x09);
        out.write(label, 0, label.length);
        return ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, out.toByteArray()));
    }

    private void accept(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        shadow.setGattCallback(new Relay(shadow.getGattCallback()));
        shadow.notifyConnection(address);
    }

    /** The app's side of the link, with each written command answered by a notification. */
    private final class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final Handler air = new Handler(Looper.getMainLooper());

        Relay(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Answers go out one a connection interval (30 ms, Android's balanced priority), as over the air.
                int delay = 0;
                for (String reply : answer(characteristic.getValue())) {
                    byte[] value = frame(reply);
                    air.postDelayed(() -> app.onCharacteristicChanged(gatt, characteristic, value), delay += 30);
                }
            }
        }
    }

    /** The app frames a command as 3C, length, text, checksum (often left off); a handshake as 3C, 14, '[' ... ']'. */
    private List<String> answer(byte[] command) {
        List<String> replies = new ArrayList<>();
        if (command.length > 2 && command[2] == '[') {
            received.add("[");
            replies.add("LK*" + id + "*1");
            return replies;
        }
        int end = Math.min((command[1] & 0xFF) - 1, command.length);
        String text = new String(command, 2, end - 2, StandardCharsets.ISO_8859_1).replace("\0", "");
        received.add(text);
        int star = text.indexOf('*');
        String name = star < 0 ? text : text.substring(0, star);
        String value = star < 0 ? "" : text.substring(star + 1);
        switch (name) {
            case "ID":
                replies.add("ID*" + id + "*" + network);
                break;
            case "STA":
                replies.add("STA*" + id + "*" + lockState + "*" + network + "*" + signal);
                break;
            case "LC":
                lockState = "1";
                replies.add("LC*" + id + "*1");
                break;
            case "RESET":
                replies.add("RESET*" + id + "*1");
                break;
            case "RA":
                for (char part : IP_PARTS.toCharArray()) {
                    replies.add("RA" + part + "*" + setting("SA" + part));
                }
                break;
            case "RN":
                replies.add("RN*" + setting("SN"));
                break;
            case "RWN":
                replies.add("RWN*" + id + "*" + setting("WN1") + setting("WN2") + setting("WN3"));
                break;
            case "RWM":
            case "RSP":
            case "RST":
            case "RBT":
                replies.add(name + "*" + id + "*" + setting(name.substring(1)));
                break;
            default:
                settings.put(name, value.endsWith("*") ? value.substring(0, value.length() - 1) : value);
                if (name.equals("SD2")) {
                    id = setting("SD1") + value;
                }
                replies.add(name + "*" + id + "*1");
        }
        return replies;
    }

    private String setting(String name) {
        String value = settings.get(name);
        return value == null ? "" : value;
    }

    /** The lock frames an answer as 3C, length, '[', text, ']', checksum. */
    private static byte[] frame(String text) {
        byte[] body = text.getBytes(StandardCharsets.ISO_8859_1);
        byte[] frame = new byte[body.length + 5];
        frame[0] = 0x3C;
        frame[1] = (byte) frame.length;
        frame[2] = '[';
        System.arraycopy(body, 0, frame, 3, body.length);
        frame[frame.length - 2] = ']';
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }
}
