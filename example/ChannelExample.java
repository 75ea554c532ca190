// The README's example (not a test): starts the app under Robolectric as Android does, then plays
// the Dart side of one call on "flutter_native".
//   mvn -q test -Dtest=ChannelExample -Dsurefire.failIfNoSpecifiedTests=false \
//       -Dcall=getBleLockStatus -Dlockname=0001        (also -DresetType=0|1 for resetBLE)
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import com.zalraren.fusion.mall_repair.MainActivity;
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
import org.robolectric.shadows.ShadowLooper;

/**
 * It asserts nothing, so the run passes whatever the channel answers; the outcome is only what it
 * prints at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelExample {
    @Test
    public void run() {
        // BaseApplication (from the manifest) has started; MainActivity configures the engine.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Bluetooth is switched on and both location permissions are granted before anything is
        // sent, which is the setup FlutterChannelTest uses before its lock calls.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Every property is optional: with none set, openBuleTooth goes out with an empty map.
        // lockname and resetType enter the map only when given, and always as strings, so
        // -DresetType=0 puts "0".
        String call = System.getProperty("call", "openBuleTooth");
        String lockname = System.getProperty("lockname");
        String resetType = System.getProperty("resetType");
        Map<String, Object> args = new HashMap<>();
        if (lockname != null) args.put("lockname", lockname);
        if (resetType != null) args.put("resetType", resetType);
        // Only the two lock calls get a lock in range, named TK- plus the lockname and advertising
        // at -50. For example, -Dlockname=0001 advertises TK-0001.
        if (call.equals("getBleLockStatus") || call.equals("openBlueLock")) {
            new TkLock("TK-" + lockname, "AA:BB:CC:DD:EE:01", "0A1B2C3D4E5F60718293").advertise(-50);
        }

        // A one-slot array, because the anonymous Result can only write through an effectively
        // final local; null means no reply yet.
        Object[] reply = {null};
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send("flutter_native",
                new MethodCall(call, args), new MethodChannel.Result() {
                    public void success(Object r) { reply[0] = r; }
                    public void error(String code, String message, Object details) { reply[0] = "error " + code + ": " + message; }
                    public void notImplemented() { reply[0] = "notImplemented"; }
                });
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Advances the main looper 100 ms at a time. It stops at the first step that sets a reply,
        // or after 300 steps, which is 30 s of looper time.
        for (int ms = 0; reply[0] == null && ms < 30_000; ms += 100) looper.idleFor(Duration.ofMillis(100));

        System.out.println(reply[0] == null ? "no reply" : "reply: " + reply[0]);
        // A screen line is printed only if the call started an activity, as toBleToolsVC does with
        // ScanDeviceActivity.
        Intent screen = shadowOf(activity).getNextStartedActivity();
        if (screen != null) System.out.println("screen: " + screen.getComponent().getClassName());
    }
}
