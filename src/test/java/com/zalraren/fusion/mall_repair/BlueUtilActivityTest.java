/*
 * Runs BlueUtilActivity under Robolectric against a TkLock that advertises at -50 and records each
 * command it receives, in order. open starts the activity with the lock's address and name in a
 * BleDevice extra and runs the looper for 4.5 s. It then waits in real time for the first STA*0
 * heartbeat, so every test begins connected with ID*0, the handshake, STA*0 and RBT*0 already
 * sent. Each test then taps a row or button, runs the looper for a fixed span, and checks the
 * received commands, the lock's settings, the row's value and the latest toast. leave stops the
 * activity unless a test already did.
 */
package com.zalraren.fusion.mall_repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import com.allen.library.SuperTextView;
import com.zalraren.fusion.mall_repair.base.BleDevice;
import com.zalraren.fusion.mall_repair.viewmodel.BlueCommondViewModel;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import lock.TkLock;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** BlueUtilActivity as ScanDeviceActivity opens it, against the lock stand-in (jobs J10-J14). */
@RunWith(RobolectricTestRunner.class)
public class BlueUtilActivityTest {
    /**
     * The 20-character id the lock starts with. The reads compare against it, and
     * writesReachTheLock replaces lock.id with a new one.
     */
    private static final String ID = "0A1B2C3D4E5F60718293";
    private final TkLock lock = new TkLock("TK-0001", "AA:BB:CC:DD:EE:01", ID);
    private ActivityController<BlueUtilActivity> controller;
    private BlueUtilActivity activity;

    @Before
    public void open() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Set before the activity opens, so the RBT*0 read during connection shows 120 in the
        // Bluetooth heartbeat row.
        lock.settings.put("BT", "120");
        lock.advertise(-50);
        Bundle extras = new Bundle();
        // Carried under the bleDevice key and built from the lock's address and name; setup() then
        // drives the activity through create, start and resume.
        extras.putParcelable("bleDevice", new BleDevice(lock.address, lock.name));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlueUtilActivity.class).putExtras(extras);
        controller = Robolectric.buildActivity(BlueUtilActivity.class, intent).setup();
        activity = controller.get();
        // 4.5 s of looper time covers the connection and its first replies. The heartbeat is
        // awaited separately because it runs on a real Timer thread.
        idle(4500);
        awaitHeartbeat(1);
    }

    /** Heartbeats go out on the ViewModel's Timer thread, in real time. */
    private void awaitHeartbeat(int count) {
        // Polls every 20 ms for up to 500 tries, about 10 s of wall time, until STA*0 appears
        // count times among the received commands. A timeout does not fail here; the assertions
        // that follow catch it. The trailing 100 ms idle lets main-looper work queued by the reply
        // run.
        for (int i = 0; i < 500 && Collections.frequency(lock.received, "STA*0") < count; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle(100);
    }

    @After
    public void leave() {
        // Skips tests that already stopped the activity, such as
        // leavingDisconnectsAndStopsTheHeartbeat, so the lifecycle is not driven twice.
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            controller.pause().stop();
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps a button or row; a button takes one tap a second (ClickUtils' debouncing). */
    private void tap(int id) {
        // Earlier toasts are cleared first, so toast() returns null unless this tap, or what
        // follows it, shows a new one.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String value(int id) {
        return ((SuperTextView) activity.findViewById(id)).getRightString();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the message TextView inside the toast's own view. Returns null if no toast has
        // been shown since the last reset.
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    private List<String> sentSince(int from) {
        // Copied so that later commands do not change a list a test is comparing. from is a size
        // taken earlier, so the result holds only the commands sent after that point.
        return new ArrayList<>(lock.received.subList(from, lock.received.size()));
    }

    private static boolean loading() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // True only while the most recent dialog is still showing.
        return dialog != null && dialog.isShowing();
    }

    private BluetoothGatt gatt() {
        // The first GATT the shadow device recorded for the lock's address, which is the
        // connection opened during setup.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(lock.address)).getBluetoothGatts().get(0);
    }

    @Test
    public void connectsHandshakesAndStartsTheHeartbeat() {
        assertEquals("蓝牙功能测试[已连接]", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The heartbeat's STA goes out on a Timer thread, in real time, so it may come after RBT.
        assertEquals("[ID*0, []", lock.received.subList(0, 2).toString());
        // Positions 2 and 3 are compared as a set. The size check of 4 then rules out any extra
        // command, such as a second heartbeat.
        assertEquals(new HashSet<>(Arrays.asList("STA*0", "RBT*0")), new HashSet<>(lock.received.subList(2, 4)));
        assertEquals(4, lock.received.size());
        // These three rows are filled during connection: the id from ID*0, the Bluetooth heartbeat
        // of 120 set in open, and a state line built from the lock's default lock state, network
        // and signal of 23.
        assertEquals(ID, value(R.id.st_read_id));
        assertEquals("120", value(R.id.st_read_bulueheart_time));
        assertEquals("锁状态: 关 \n 网络：有 \n 网络信号强度：23", value(R.id.st_read_lock_state));
    }

    @Test
    public void buttonsShowTheLocksAnswers() {
        int n = lock.received.size();
        tap(R.id.sb_blue_open_lock);
        // The loading dialog shows right after the tap and is gone within 1.1 s, by which time
        // LC*0 has reached the lock and its lockState has become 1.
        assertTrue(loading());
        // 1.1 s also clears the one-tap-a-second limit before the next button is tapped.
        idle(1100);
        assertFalse(loading());
        assertEquals("LC*0", lock.received.get(n));
        assertEquals("1", lock.lockState);
        assertEquals("蓝牙开锁成功", toast());

        n = lock.received.size();
        tap(R.id.sb_blue_hand);
        idle(100);
        assertEquals("[", lock.received.get(n));
        assertEquals("握手成功", toast());
        // After the handshake, a 2 s idle and a wait for a second STA*0 show that the heartbeat
        // keeps running.
        idle(2000);
        awaitHeartbeat(2);

        n = lock.received.size();
        tap(R.id.sb_blue_restart);
        idle(100);
        assertEquals("RESET*0", lock.received.get(n));
        assertEquals("蓝牙重启成功", toast());
        // RESET*0 also ends the session: after its success toast, the GATT from setup is closed.
        assertTrue(shadowOf(gatt()).isClosed());
    }

    /**
     * 400 ms of looper time covers one command and its reply. The row's right-hand text must show
     * the value, and the toast is checked only when one is given, since some reads show none.
     */
    private void read(int row, String command, String shown, String toast) {
        int n = lock.received.size();
        tap(row);
        idle(400);
        assertEquals(command, lock.received.get(n));
        assertEquals(shown, value(row));
        if (toast != null) {
            assertEquals(toast, toast());
        }
    }

    @Test
    public void readsShowTheLocksValues() {
        // The lock keeps long values in numbered parts: the wifi name in WN1 and WN2, and the
        // address in SA1 and SA2. Each read shows the parts joined, e.g. home-wifi- plus 5g.
        lock.settings.put("WN1", "home-wifi-");
        lock.settings.put("WN2", "5g");
        lock.settings.put("WM", "secret12");
        lock.settings.put("SA1", "http://exa");
        lock.settings.put("SA2", "mple.com/x");
        lock.settings.put("SP", "8080");
        // Username and password are stored with a * between them; the row shows the * with a space
        // on each side.
        lock.settings.put("SN", "abcd*1234");
        lock.settings.put("ST", "060");
        lock.settings.put("BT", "045");
        lock.lockState = "1";
        lock.network = "0";
        lock.signal = "17";
        read(R.id.st_wifi_name, "RWN*0", "home-wifi-5g", "读取wifi名称成功");
        read(R.id.st_wifi_psd, "RWM*0", "secret12", "读取wifi密码成功");
        read(R.id.st_read_ip, "RA*0", "http://example.com/x", null);
        read(R.id.st_read_port, "RSP*0", "8080", "读取wifi端口成功");
        read(R.id.st_read_username, "RN*0", "abcd * 1234", "读取用户名密码成功");
        read(R.id.st_read_sendheart_time, "RST*0", "060", "读取锁心跳成功");
        read(R.id.st_read_bulueheart_time, "RBT*0", "045", "读取心跳成功");
        // Compared with the row after connection, lockState 1 and network 0 change both words, and
        // signal 17 replaces 23.
        read(R.id.st_read_lock_state, "STA*0", "锁状态: 开 \n 网络：无 \n 网络信号强度：17", null);
        // The write-id field is cleared first; the check after the read shows that a successful id
        // read also fills that field.
        type(R.id.et_write_id, "");
        read(R.id.st_read_id, "ID*0", ID, "读取id成功");
        assertEquals(ID, ((EditText) activity.findViewById(R.id.et_write_id)).getText().toString());
    }

    @Test
    public void writesReachTheLock() {
        int n = lock.received.size();
        type(R.id.et_write_id, "ABCDEFGHIJ0123456789");
        tap(R.id.btn_write_id);
        // The 20-character id goes out as two 10-character halves. At 950 ms only SD1 has been
        // sent, and SD2 follows within the next 100 ms, so the second half is sent roughly 1 s
        // after the first.
        idle(950);
        assertEquals("[SD1*ABCDEFGHIJ]", sentSince(n).toString());
        idle(100);
        assertEquals("[SD1*ABCDEFGHIJ, SD2*0123456789]", sentSince(n).toString());
        assertEquals("ABCDEFGHIJ0123456789", lock.id);
        assertEquals("写入Id成功", toast());

        n = lock.received.size();
        type(R.id.et_write_ip, "http://example.com");
        tap(R.id.btn_write_ip);
        // The address goes out in 11 parts, SA1 to SA9 then SAA and SAB. The first is sent at once
        // and part i+1 at i×500 ms, checked by expecting i parts at 450 ms past each step and i+1
        // by 500 ms.
        idle(0);
        assertEquals(1, sentSince(n).size());
        for (int i = 1; i < 11; i++) {
            idle(450);
            assertEquals(i, sentSince(n).size());
            idle(50);
            assertEquals(i + 1, sentSince(n).size());
        }
        List<String> parts = new ArrayList<>();
        for (char p : "123456789AB".toCharArray()) {
            parts.add(lock.settings.get("SA" + p));
        }
        // The stored parts join to the typed address with a fixed 87-character path and query
        // appended: 18 typed plus 87 gives 105 characters. In checksShowTheirToastAndSendNothing,
        // a 24-character address gives 111 and is refused.
        assertEquals("http://example.com/outapi/common/mqtt/getIpAddress?deviceId=12345678901357924682&timestamp=20181221185526",
                String.join("", parts));
        // The success toast comes only after the last part, 100 ms past the eleventh.
        idle(100);
        assertEquals("写入Ip成功", toast());

        write(R.id.et_write_blue_hearttime, "120", R.id.btn_write_blue_hearttime, "BT", "120", "写入牙心跳成功");
        write(R.id.et_write_port, "8080", R.id.btn_write_port, "SP", "8080", "写入Port成功");
        type(R.id.et_write_user_name, "abcd");
        // The username comes from its own field and the password from et_write_user_psd, and the
        // lock stores them joined by a * as abcd*12345678.
        write(R.id.et_write_user_psd, "12345678", R.id.btn_write_user_name, "SN", "abcd*12345678", "写入用户名成功");
        write(R.id.et_write_publish_hearttime, "060", R.id.btn_write_publish_hearttime, "ST", "060", "写入锁的心跳成功");
        write(R.id.et_write_wifi_psd, "secret12", R.id.btn_write_wifi_psd, "WM", "secret12", "写入wifi密码成功");
    }

    /**
     * Types, taps and allows 1.1 s for one write and its reply, then checks the lock's stored
     * setting and the toast.
     */
    private void write(int field, String text, int button, String setting, String set, String toast) {
        type(field, text);
        tap(button);
        idle(1100);
        assertEquals(set, lock.settings.get(setting));
        assertEquals(toast, toast());
    }

    private List<String> wifiName(String name) {
        int n = lock.received.size();
        type(R.id.et_write_wifi_name, name);
        tap(R.id.btn_write_wifi_name);
        idle(1100);
        assertEquals("写入wifi名称成功", toast());
        return sentSince(n);
    }

    @Test
    public void wifiNameGoesInThreeParts() {
        // Names are sent in three parts of up to 10, 10 and 11 characters, and empty parts are
        // still sent. home gives WN1*home and two empty parts, while the 31-character name fills
        // all three.
        assertEquals("[WN1*home, WN2*, WN3*]", wifiName("home").toString());
        assertEquals("[WN1*home-wifi-, WN2*5g, WN3*]", wifiName("home-wifi-5g").toString());
        assertEquals("[WN1*abcdefghij, WN2*klmnopqrst, WN3*uvwxyz01234]", wifiName("abcdefghijklmnopqrstuvwxyz01234").toString());
    }

    @Test
    public void portAndHeartbeatsArePadded() {
        // Heartbeats are zero-padded to 3 digits and the port to 4: 5 becomes 005, 8 becomes 0008
        // and 443 becomes 0443. A value already that long, like 060, is sent unchanged.
        write(R.id.et_write_blue_hearttime, "5", R.id.btn_write_blue_hearttime, "BT", "005", "写入牙心跳成功");
        write(R.id.et_write_port, "8", R.id.btn_write_port, "SP", "0008", "写入Port成功");
        write(R.id.et_write_port, "80", R.id.btn_write_port, "SP", "0080", "写入Port成功");
        write(R.id.et_write_port, "443", R.id.btn_write_port, "SP", "0443", "写入Port成功");
        write(R.id.et_write_publish_hearttime, "5", R.id.btn_write_publish_hearttime, "ST", "005", "写入锁的心跳成功");
        write(R.id.et_write_publish_hearttime, "60", R.id.btn_write_publish_hearttime, "ST", "060", "写入锁的心跳成功");
    }

    private void refused(int field, String text, int button, String toast) {
        int n = lock.received.size();
        type(field, text);
        tap(button);
        // No loading dialog appears right after the tap. After 1.1 s there is a toast and no new
        // command, so each check fails before anything is sent.
        assertFalse(loading());
        idle(1100);
        assertEquals(toast, toast());
        assertEquals(n, lock.received.size());
    }

    @Test
    public void checksShowTheirToastAndSendNothing() {
        String empty = "不能为空";
        refused(R.id.et_write_id, "", R.id.btn_write_id, empty);
        // 19 characters is refused, while the 20-character id in writesReachTheLock is accepted.
        refused(R.id.et_write_id, "ABCDEFGHIJ012345678", R.id.btn_write_id, "id号需要20位");
        refused(R.id.et_write_blue_hearttime, "", R.id.btn_write_blue_hearttime, empty);
        refused(R.id.et_write_ip, "", R.id.btn_write_ip, empty);
        refused(R.id.et_write_ip, "http://mqtt1.example.com", R.id.btn_write_ip, "IP地址过长"); // 111 with the path
        refused(R.id.et_write_port, "", R.id.btn_write_port, empty);
        refused(R.id.et_write_publish_hearttime, "", R.id.btn_write_publish_hearttime, empty);
        refused(R.id.et_write_wifi_psd, "", R.id.btn_write_wifi_psd, empty);
        // The password is set to 1234 first, so the two username checks are the ones that fail; it
        // is cleared afterwards for the empty-password case.
        type(R.id.et_write_user_psd, "1234");
        refused(R.id.et_write_user_name, "", R.id.btn_write_user_name, "用户名不能为空");
        // abc has 3 characters, one short of the 4 that abcd passes with.
        refused(R.id.et_write_user_name, "abc", R.id.btn_write_user_name, "用户名长度需要4位");
        type(R.id.et_write_user_psd, "");
        refused(R.id.et_write_user_name, "abcd", R.id.btn_write_user_name, "密码不能为空");
        // 9 characters, one over the 8 that 12345678 passed with in writesReachTheLock.
        refused(R.id.et_write_user_psd, "123456789", R.id.btn_write_user_name, "密码在长度4-8位之间");
        refused(R.id.et_write_wifi_name, "", R.id.btn_write_wifi_name, empty);
        // abc has 3 characters and is refused. The next name has 32, one more than the
        // 31-character name that wifiNameGoesInThreeParts accepts.
        refused(R.id.et_write_wifi_name, "abc", R.id.btn_write_wifi_name, "wifi名称不能小于4位");
        refused(R.id.et_write_wifi_name, "abcdefghijklmnopqrstuvwxyz012345", R.id.btn_write_wifi_name, "wifi名称不能超过31位");
    }

    @Test
    public void leavingDisconnectsAndStopsTheHeartbeat() throws Exception {
        // Taken from the activity's ViewModelStore before stopping, so the private timer read
        // below by reflection belongs to the ViewModel that was in use.
        BlueCommondViewModel viewModel = new ViewModelProvider(activity).get(BlueCommondViewModel.class);
        controller.pause().stop();
        assertTrue(shadowOf(gatt()).isClosed());
        Field timer = BlueCommondViewModel.class.getDeclaredField("timer");
        timer.setAccessible(true);
        TimerTask none = new TimerTask() {
            public void run() { }
        };
        // java.util.Timer.schedule throws IllegalStateException once the timer has been cancelled,
        // so this shows stopping the activity cancelled the heartbeat timer.
        assertThrows(IllegalStateException.class, () -> ((Timer) timer.get(viewModel)).schedule(none, 0));
    }
}
