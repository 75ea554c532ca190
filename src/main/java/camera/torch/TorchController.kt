/*
 * Switches the flash of the first camera that reports a flash unit on and off through the camera2
 * torch API. The camera is chosen once at construction, so every later turnOn or turnOff reuses
 * that id and may throw CameraAccessException.
 */
package camera.torch

import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.M)
class TorchController @Throws(CameraAccessException::class) constructor(context: Context) : TorchDevice() {
    private val cameraManager =
        context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    /**
     * first throws NoSuchElementException when no camera has FLASH_INFO_AVAILABLE true, so
     * construction fails then.
     */
    private val cameraId: String? = cameraManager.cameraIdList.first { id ->
        cameraManager.getCameraCharacteristics(id)
            .get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
    }

    @Throws(CameraAccessException::class)
    override fun turnOff() {
        setTorch(false)
    }

    @Throws(CameraAccessException::class)
    override fun turnOn() {
        setTorch(true)
    }

    override fun release() {
    }


    @Throws(CameraAccessException::class)
    private fun setTorch(on: Boolean) {
        // Asks the system to set the torch on the camera found at construction.
        cameraId?.let { cameraManager.setTorchMode(it, on) }
    }
}
