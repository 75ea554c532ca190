/*
 * Declares a torch that can be switched on and off and released, with each step left to
 * subclasses.
 */
package camera.torch

abstract class TorchDevice {
    abstract fun turnOn()

    abstract fun turnOff()

    abstract fun release()
}
