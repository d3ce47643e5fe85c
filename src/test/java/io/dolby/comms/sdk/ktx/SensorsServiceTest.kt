/*
 * Checks that sensors can be acquired only once until released, and that updateSensors returns
 * true while they are held with the earpiece connected and false after release.
 */
package io.dolby.comms.sdk.ktx

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SensorsServiceTest : SdkTest() {
    @Test
    fun sensorsAreHeldOnceAndFollowTheEarpiece() {
        val sensors = VoxeetSDK.sensors
        val devices = call { VoxeetSDK.audio.local.enumerateDevices() }
        val earpiece = devices.first { it.name == "Earpiece" }
        call { VoxeetSDK.audio.local.connect(earpiece) }
        assertTrue(sensors.tryAcquire())
        assertFalse(sensors.tryAcquire())
        assertTrue(sensors.updateSensors(devices))
        sensors.release()
        assertFalse(sensors.updateSensors(devices))
        assertTrue(sensors.tryAcquire())
        sensors.release()
        call { VoxeetSDK.audio.local.disconnect(earpiece) }
    }
}
