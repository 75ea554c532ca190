/*
 * Opens ScanDeviceActivity under Robolectric with Bluetooth on or off and location permissions
 * granted. TkLock instances advertise into the shadow scanner, and the RecyclerView rows are read
 * back as name|mac|uuids|rssi strings. With Bluetooth on, the tests check four things: a scan
 * starts by itself; only TK names are listed, one row per device, strongest signal first once the
 * scan has stopped; pull-to-refresh scans again; and tapping a row opens BlueUtilActivity. One
 * test binds DeviceInfoAdapter directly to check a reused row. Another checks that with Bluetooth
 * off only a toast appears.
 */
package com.zalraren.fusion.mall_repair;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.model.ScanRecord;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalraren.fusion.mall_repair.adapter.DeviceInfoAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import lock.TkLock;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J8/J9: the scan screen as Android opens it, scanning locks that advertise through the shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // room for every row
public class ScanDeviceActivityTest {
    private ScanDeviceActivity activity;

    private void open(boolean bluetoothOn) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        activity = Robolectric.buildActivity(ScanDeviceActivity.class).setup().get();
        // 100 ms of looper time lets work posted during setup run before a test looks at the
        // screen.
        idle(100);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The rows on screen (as the last frame laid them out). */
    private List<View> rowViews() {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<View> rows = new ArrayList<>();
        // Only laid-out children are counted, so a row that did not fit on screen would be missing
        // from this list.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The rows on screen, each as "name|mac|uuids|rssi". */
    private List<String> rows() {
        List<String> texts = new ArrayList<>();
        for (View row : rowViews()) {
            StringBuilder s = new StringBuilder();
            for (int id : new int[] {R.id.tv_name, R.id.tv_mac, R.id.tv_uuid, R.id.tv_rssi}) {
                // The first field goes in bare and each later one after a |, so four fields join
                // as a|b|c|d.
                s.append(s.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
            }
            texts.add(s.toString());
        }
        return texts;
    }

    private static String row(String name, String mac, int rssi) {
        // Each TkLock row shows the same single service UUID, so only the name, mac and rssi vary
        // between expected rows.
        return "蓝牙名称：" + name + "|Mac地址：" + mac
                + "|Service Uuid:\n[0000ffe0-0000-1000-8000-00805f9b34fb]|信号强度 " + rssi;
    }

    @Test
    public void listsTkDevicesOnceEachSortedWhenTheScanStops_andPullToRefreshScansAgain() {
        open(true);
        // The scan starts by itself when the screen opens with Bluetooth on.
        assertTrue(Ble.getInstance().isScanning());
        new TkLock("TK-0001", "AA:BB:CC:DD:EE:01", "1").advertise(-70);
        TkLock near = new TkLock("TK-0002", "AA:BB:CC:DD:EE:02", "2").advertise(-40);
        // XY-9 has the strongest signal but no TK- name, so it must not appear in the list.
        new TkLock("XY-9", "AA:BB:CC:DD:EE:03", "3").advertise(-30);
        // A second advertisement from TK-0002 must not add a second row.
        near.advertise(-40);
        // After 11 s of looper time the scan has stopped and the rows are sorted by signal,
        // strongest first, so -40 sits above -70.
        idle(11_000);
        List<String> sorted = Arrays.asList(row("TK-0002", "AA:BB:CC:DD:EE:02", -40),
                row("TK-0001", "AA:BB:CC:DD:EE:01", -70));
        assertFalse(Ble.getInstance().isScanning());
        assertEquals(sorted, rows());

        // Pulled down: a new scan, which also sees a lock that came in range since (the shadow keeps results).
        new TkLock("TK-0003", "AA:BB:CC:DD:EE:04", "4").advertise(-55);
        ((SmartRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).autoRefresh();
        idle(11_000);
        assertFalse(Ble.getInstance().isScanning());
        // The new scan also finds TK-0003 at -55, which sorts between -40 and -70.
        assertEquals(Arrays.asList(sorted.get(0), row("TK-0003", "AA:BB:CC:DD:EE:04", -55), sorted.get(1)), rows());
    }

    @Test
    public void tappingARowStopsTheScanAndOpensBlueUtilActivityWithThatDevice() {
        open(true);
        new TkLock("TK-0001", "AA:BB:CC:DD:EE:01", "1").advertise(-70);
        idle(100);
        assertTrue(Ble.getInstance().isScanning());
        // performClick returns true only if the row has a click listener, so this also checks that
        // one is set.
        assertTrue(rowViews().get(0).performClick());
        idle(100);
        assertFalse(Ble.getInstance().isScanning());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BlueUtilActivity.class.getName(), next.getComponent().getClassName());
        BleDevice device = next.getParcelableExtra("bleDevice");
        // The extra carries the tapped device's name and address.
        assertEquals("TK-0001 AA:BB:CC:DD:EE:01", device.getBleName() + " " + device.getBleAddress());
    }

    private static com.zalraren.fusion.mall_repair.base.BleDevice scanned(String mac, byte[] record, int rssi) {
        com.zalraren.fusion.mall_repair.base.BleDevice device = new com.zalraren.fusion.mall_repair.base.BleDevice(mac, "TK-" + mac);
        device.setScanRecord(ScanRecord.parseFromBytes(record));
        device.setRssi(rssi);
        return device;
    }

    @Test
    public void aReusedRowShowsItsNewDevicesUuidsAndRssi() {
        open(false);
        DeviceInfoAdapter adapter = new DeviceInfoAdapter();
        adapter.setNewInstance(new ArrayList<>(Arrays.asList(
                scanned("AA:BB:CC:DD:EE:01", new byte[] {3, 0x03, (byte) 0xE0, (byte) 0xFF, 0}, -40),
                scanned("AA:BB:CC:DD:EE:02", new byte[0], -70))));
        BaseViewHolder holder = adapter.createViewHolder(activity.findViewById(R.id.recyclerView), adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        // Binding one holder twice mirrors recycling. The check shows the uuid text is emptied and
        // the rssi updated, so nothing from the first device remains.
        adapter.bindViewHolder(holder, 1); // the same row, scrolled to a device that advertises no service UUIDs
        assertEquals("|信号强度 -70", ((TextView) holder.getView(R.id.tv_uuid)).getText() + "|"
                + ((TextView) holder.getView(R.id.tv_rssi)).getText());
    }

    @Test
    public void bluetoothOffShowsItsToastAndDoesNotScan() {
        open(false);
        String toast = ShadowToast.getTextOfLatestToast(); // utilcode's ToastUtils sets its own view
        // Falls back to the message TextView inside the toast's own view when the shadow holds no
        // plain text.
        if (toast == null) {
            View view = ShadowToast.getLatestToast().getView();
            toast = String.valueOf(((TextView) view.findViewById(android.R.id.message)).getText());
        }
        assertEquals("请开启蓝牙", toast);
        assertFalse(Ble.getInstance().isScanning());
        // No callback was registered with the LE scanner, so no scan reached the platform scanner
        // at all.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }
}
