/*
 * Delegates sensor control to the SDK service without adding logic; callers pair tryAcquire with
 * release and pass updateSensors the current media device list.
 */
package io.dolby.comms.sdk.ktx.services

import com.voxeet.audio2.devices.MediaDevice

class SensorsService constructor(
    private val service: com.voxeet.sdk.services.SensorsService
) {
    /**
     * Enable the sensors.
     *
     * The sensors must be released after use.
     */
    fun tryAcquire() = service.tryAcquire()

    /**
     * Update the sensors according to the current list of devices
     * @param mediaDevices current device list
     */
    fun updateSensors(mediaDevices: List<MediaDevice<Any?>>) = service.updateSensors(mediaDevices)

    /**
     * Release the sensors
     */
    fun release() = service.release()
}
