/*
 * Plays the Dart side of the flutter_native channel against the engine's binary messenger and
 * checks the replies as strings. call builds MainActivity once per test, turns key/value varargs
 * into the argument map, and stores the success, error or notImplemented outcome in one slot. It
 * then runs the main looper 10 s before returning that slot. The tests cover opening the scan
 * screen, the Bluetooth and location status results, resetBLE closing one lock connection per
 * resetType, and an unknown method.
 */
package com.zalraren.fusion.mall_repair;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import lock.TkLock;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Dart side's calls on "flutter_native", through the engine MainActivity configured. */
@RunWith(RobolectricTestRunner.class)
public class FlutterChannelTest {
    private MainActivity activity;

    /** Starts the app once, sends one call (args as key, value, ...), runs the looper, returns the reply. */
    private Object call(String method, String... args) {
        // Created lazily, so a test can set up shadows first and then reuse one activity, with its
        // engine, for several calls.
        if (activity == null) activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> map = new HashMap<>();
        // Arguments are read two at a time; an odd count would make the last key read past the
        // array and throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < args.length; i += 2) map.put(args[i], args[i + 1]);
        Object[] reply = {null};
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send("flutter_native",
                new MethodCall(method, map), new MethodChannel.Result() {
                    public void success(Object r) { reply[0] = r; }
                    // An error keeps only its code, so a failing call shows up as error followed
                    // by that code.
                    public void error(String code, String message, Object details) { reply[0] = "error " + code; }
                    public void notImplemented() { reply[0] = "notImplemented"; }
                });
        // A fixed 10 s of looper time; null is returned if nothing replied by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return reply[0];
    }

    @Test
    public void toBleToolsVcOpensScanScreen() {
        // The reply is an empty map, which prints as {}.
        assertEquals("{}", String.valueOf(call("toBleToolsVC")));
        assertEquals(ScanDeviceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openBuleToothTellsWhetherBluetoothIsOn() {
        // Bluetooth is off at first here, giving result 0; after the shadow adapter is enabled,
        // the same call gives 1.
        assertEquals("{result=0}", String.valueOf(call("openBuleTooth")));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertEquals("{result=1}", String.valueOf(call("openBuleTooth")));
    }

    @Test
    public void openLocationTellsWhetherGpsOrNetworkIsOn() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The result is 1 when either provider is on: both off gives 0, and network alone gives 1.
        assertEquals("{result=0}", String.valueOf(call("openLocation")));
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals("{result=1}", String.valueOf(call("openLocation")));
    }

    @Test
    public void resetBleDisconnectsEachManagersLock() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        new TkLock("TK-0001", "AA:BB:CC:DD:EE:01", "0A1B2C3D4E5F60718293").advertise(-50);
        new TkLock("TK-0002", "AA:BB:CC:DD:EE:02", "0A1B2C3D4E5F60718294").advertise(-50);
        call("getBleLockStatus", "lockname", "0001"); // BleLockManager connects TK-0001
        call("openBlueLock", "lockname", "0002");     // BleLockController connects TK-0002
        // The first GATT each shadow device recorded is the connection that the corresponding
        // handler opened.
        BluetoothGatt manager = shadowOf(adapter.getRemoteDevice("AA:BB:CC:DD:EE:01")).getBluetoothGatts().get(0);
        BluetoothGatt controller = shadowOf(adapter.getRemoteDevice("AA:BB:CC:DD:EE:02")).getBluetoothGatts().get(0);
        assertFalse(shadowOf(manager).isClosed());

        // resetType 0 closes only TK-0001's connection and leaves TK-0002's open; resetType 1 then
        // closes TK-0002's.
        assertEquals("{}", String.valueOf(call("resetBLE", "resetType", "0")));
        assertTrue(shadowOf(manager).isClosed());
        assertFalse(shadowOf(controller).isClosed());

        call("resetBLE", "resetType", "1");
        assertTrue(shadowOf(controller).isClosed());
    }

    @Test
    public void otherMethodIsNotImplemented() {
        // A method the handler does not know, here scanDevices, comes back as notImplemented.
        assertEquals("notImplemented", call("scanDevices"));
    }
}
