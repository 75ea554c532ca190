/*
 * Checks under Robolectric which camera TorchController drives. With only camera 0 and camera 1
 * registered, construction must throw a RuntimeException. Once camera 2 is added with a flash, a
 * new controller must switch camera 2's torch on and then off, as read back through the shadow
 * CameraManager. The order of steps matters: the failing construction has to run before camera 2
 * exists.
 */
package camera.torch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** J16: TorchController switches the torch of the first camera that has a flash. */
@RunWith(RobolectricTestRunner.class)
public class TorchControllerTest {
    @Test
    public void switchesTheFlashCamerasTorch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CameraManager cameras = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // Camera 0 has no FLASH_INFO_AVAILABLE value set at all, and camera 1 sets it to false;
        // with only these two registered, the constructor is expected to throw.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        CameraCharacteristics noFlash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(noFlash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        shadowOf(cameras).addCamera("1", noFlash);
        assertThrows(RuntimeException.class, () -> new TorchController(context));

        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("2", flash);
        TorchController torch = new TorchController(context);
        torch.turnOn();
        assertTrue(shadowOf(cameras).getTorchMode("2"));
        torch.turnOff();
        assertFalse(shadowOf(cameras).getTorchMode("2"));
    }
}
