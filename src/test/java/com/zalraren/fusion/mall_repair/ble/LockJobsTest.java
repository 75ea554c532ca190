/*
 * Drives the app's "flutter_native" method channel under Robolectric and checks each reply against
 * the commands a TkLock logs. Each test builds MainActivity with Bluetooth on and location
 * granted, makes one or more TkLock objects advertise, then uses send or ask to post a MethodCall
 * and advance the main looper's clock so scans, GATT callbacks and delayed notifications can run.
 * The lock's received list shows the order of commands the app wrote, and reply or the answers
 * list shows what the Dart side would get. handshakeRules skips the channel and calls the three
 * buildHandshakeCommand copies directly to check the layout they share.
 */
package com.zalraren.fusion.mall_repair.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.TextView;
import com.zalraren.fusion.mall_repair.MainActivity;
import com.zalraren.fusion.mall_repair.viewmodel.BlueCommondViewModel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import lock.TkLock;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {
    /**
     * Twenty hex digits used as the lock's ID; handshakeRules changes only its first digit to show
     * that the ID feeds into the command.
     */
    private static final String ID = "0A1B2C3D4E5F60718293";
    /**
     * JUnit builds a new test instance for each test method, so each test gets a fresh lock that
     * has not advertised and has an empty received list.
     */
    private final TkLock lock = new TkLock("TK-0001", "AA:BB:CC:DD:EE:01", ID);
    private MainActivity activity;
    /**
     * Only success() sets this, so it stays null when the call fails, is not implemented or never
     * gets an answer.
     */
    private Object reply;

    @Before
    public void start() {
        // Bluetooth is turned on before the activity is built; bluetoothOffShowsItsToastAndNoReply
        // turns it off again afterwards to reach the toast path.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // setup() takes the activity through create, start and resume, so its Flutter engine and
        // channel handlers exist before any test sends a call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sends a call as the Dart side does and runs the main looper for up to 15 s or until the reply. */
    private void send(String method) {
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send("flutter_native",
                new MethodCall(method, Collections.singletonMap("lockname", "0001")), new MethodChannel.Result() {
                    public void success(Object r) { reply = r; }
                    public void error(String c, String m, Object d) { }
                    public void notImplemented() { }
                });
        // The loop stops as soon as reply is set, so a test expecting no reply always runs the
        // full 150 steps of 100 ms, which is 15 s of looper time.
        for (int i = 0; i < 150 && reply == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void lockStatusComesFromTheLock() {
        // Set before advertising so the STA answer already reports the lock as open.
        lock.lockState = "1";
        lock.advertise(-50);
        send("getBleLockStatus");
        assertEquals("{result=1}", String.valueOf(reply));
        // The app sends the ID query, then the handshake (logged as "["), then the status query,
        // each once.
        assertEquals("[ID*0, [, STA*0]", lock.received.toString());
    }

    @Test
    public void openLockOpensIt() {
        lock.advertise(-50);
        send("openBlueLock");
        assertEquals("{result=1}", String.valueOf(reply));
        assertEquals("[ID*0, [, LC*0]", lock.received.toString());
        // The lock sets lockState to "1" itself when it gets LC, so this checks that the command
        // reached the lock.
        assertEquals("1", lock.lockState);
    }

    /** Sends one call (args as key, value) and runs the main looper for 10 s; returns each answer its Result got. */
    private List<String> ask(String method, String key, String value) {
        // Collects every answer, including error and notImplemented, so an answer given twice
        // shows up as a list with two items.
        List<String> answers = new ArrayList<>();
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send("flutter_native",
                new MethodCall(method, Collections.singletonMap(key, value)), new MethodChannel.Result() {
                    public void success(Object r) { answers.add(String.valueOf(r)); }
                    public void error(String c, String m, Object d) { answers.add("error " + c); }
                    public void notImplemented() { answers.add("notImplemented"); }
                });
        // Always advances the full 10 s, even when an answer comes early, so delayed work from
        // this call has run before the next call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return answers;
    }

    @Test
    public void eachLockCallIsAnsweredOnceWithItsOwnLock() {
        // Both locks advertise at the same strength, so only the lockname argument ("0101" or
        // "0202") can pick which one answers.
        TkLock open = new TkLock("TK-0101", "AA:BB:CC:DD:EE:11", ID).advertise(-50);
        TkLock closed = new TkLock("TK-0202", "AA:BB:CC:DD:EE:12", "1A1B2C3D4E5F60718293").advertise(-50);
        open.lockState = "1";
        List<String> first = ask("getBleLockStatus", "lockname", "0101");
        ask("resetBLE", "resetType", "0");
        List<String> second = ask("getBleLockStatus", "lockname", "0202");
        // The open lock answers 1 and the closed one answers 0, so the second status call did not
        // reuse the first lock's link.
        assertEquals("[{result=1}]", first.toString());
        assertEquals("[{result=0}]", second.toString());

        ask("resetBLE", "resetType", "0");
        first = ask("openBlueLock", "lockname", "0202");
        ask("resetBLE", "resetType", "1");
        second = ask("openBlueLock", "lockname", "0101");
        assertEquals("[{result=1}]", first.toString());
        assertEquals("[{result=1}]", second.toString());
        // Each lock logs the ID, handshake, ID, handshake sequence twice, so each call set up its
        // own link and handshake instead of reusing one.
        assertEquals("[ID*0, [, STA*0, ID*0, [, LC*0]", open.received.toString());
        assertEquals("[ID*0, [, STA*0, ID*0, [, LC*0]", closed.received.toString());
    }

    @Test
    public void bluetoothOffShowsItsToastAndNoReply() {
        // Turned off after setup, so the activity already exists when the call finds Bluetooth
        // off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        lock.advertise(-50);
        send("getBleLockStatus");
        assertNull(reply);
        assertEquals("请开启蓝牙", ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
        // Nothing reached the lock, so the Bluetooth check ran before any scan or connection.
        assertTrue(lock.received.isEmpty());
    }

    @Test
    public void noLockInRangeGivesNoReply() {
        send("openBlueLock");
        // With no lock advertising, the call gets no success within the 15 s of looper time.
        assertNull(reply);
    }

    @Test
    public void handshakeRules() {
        BleLockManager manager = BleLockManager.Companion.getInstance();
        BleLockController controller = BleLockController.Companion.getInstance();
        BlueCommondViewModel viewModel = new BlueCommondViewModel();
        String time, networkTime, fixedDate;
        // The loop repeats until the clock's second is the same before and after the builds, so
        // all the commands compared below were built in the same second.
        do {
            time = new SimpleDateFormat("HHmmss").format(new Date());
            networkTime = manager.buildHandshakeCommand(ID, "1");
            fixedDate = manager.buildHandshakeCommand(ID, "0");
            // The three copies build the same command from the same ID, state and second.
            assertEquals(networkTime, controller.buildHandshakeCommand(ID, "1"));
            assertEquals(fixedDate, viewModel.buildHandshakeCommand(ID, "0"));
        } while (!time.equals(new SimpleDateFormat("HHmmss").format(new Date())));
        // 3C 14 '[' then the time as text, '*', 8 bytes of XXTEA, ']'.
        assertTrue(networkTime.matches("3C145B([0-9A-F]{2}){6}2A[0-9A-F]{16}5D"));
        // Characters 6 to 17 are the six time bytes after "3C145B"; they decode back to the HHmmss
        // text sampled in the same second.
        assertEquals(time, CodecHelper.INSTANCE.decode(networkTime.substring(6, 18)));
        assertNotEquals(networkTime, fixedDate);
        // The first 20 characters are 3C, 14, '[', the six time bytes and '*', so network state
        // "1" versus "0" changes only the encrypted part.
        assertEquals(networkTime.substring(0, 20), fixedDate.substring(0, 20));
        assertNotEquals(networkTime, manager.buildHandshakeCommand("1A1B2C3D4E5F60718293", "1"));
        // The time bytes carry the calendar year: 30 December 2024 lies in 2025's first week.
        long december30 = 1735560000000L; // 2024-12-30 12:00 UTC
        assertEquals("24-12-", manager.formatTimestamp(december30).substring(0, 6));
        assertEquals("24-12-", controller.formatTimestamp(december30).substring(0, 6));
        assertEquals("24-12-", viewModel.formatTime(december30).substring(0, 6));
    }
}
