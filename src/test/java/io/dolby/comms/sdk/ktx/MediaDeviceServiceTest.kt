/*
 * Checks media device access before and after joining: media exists only after joinConference, and
 * camera operations throw until startVideo. It then switches cameras, attaches and detaches a
 * stream on a sink, and checks that noise reduction runs only while local audio is on.
 */
package io.dolby.comms.sdk.ktx

import com.voxeet.android.media.stream.MediaStreamType
import com.voxeet.android.media.utils.ComfortNoiseLevel
import com.voxeet.sdk.services.media.VideoAdapter
import io.dolby.comms.sdk.ktx.services.MediaDeviceService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.webrtc.VideoSink

class MediaDeviceServiceTest : SdkTest() {
    private val devices = VoxeetSDK.mediaDevice

    @Test
    fun mediaDevicesFollowTheConferenceAndItsVideo() {
        assertFalse(devices.hasMedia)
        assertNull(devices.media)
        joinConference()
        assertTrue(devices.hasMedia)
        assertNotNull(devices.media)
        assertNotNull(devices.getEglContext())
        // Before startVideo, switchCamera throws and there is no capturer provider for the camera.
        assertThrows(IllegalStateException::class.java) { call { devices.switchCamera() } }
        assertNull(devices.getVideoCapturerProvider(MediaStreamType.Camera))

        call { VoxeetSDK.conference.startVideo() }
        val camera = devices.getCameraContext().cameraName
        assertTrue(call { devices.switchCamera() })
        // Worked: if the camera was "front", switching must give "back", and the reverse. single
        // throws if the first name was neither.
        assertEquals(listOf("front", "back").single { it != camera }, devices.getCameraContext().cameraName)
        assertEquals(MediaStreamType.Camera, devices.getVideoCapturerProvider(MediaStreamType.Camera)!!.type)

        val sink = object : VideoSink {}
        assertTrue(devices.attachMediaStream(me.streamsHandler().getFirst(MediaStreamType.Camera)!!, sink))
        // A sink detaches once; the second detach returns false.
        assertTrue(devices.unAttachMediaStream(sink))
        assertFalse(devices.unAttachMediaStream(sink))
        devices.setVideoAdapter(object : VideoAdapter {})
        assertEquals(listOf("stand-in", "stand-in"), listOf(devices.getCacVersion(), devices.getCacDatabaseVersion()))
    }

    @Test
    fun noiseReductionRunsOnlyWithAudio() {
        joinConference()
        devices.noiseReduction = true
        devices.comfortNoiseLevel = ComfortNoiseLevel.LOW
        assertTrue(devices.noiseReduction)
        assertEquals(ComfortNoiseLevel.LOW, devices.comfortNoiseLevel)
        // The settings are stored at once, but noise reduction runs only after local audio starts.
        assertFalse(devices.isNoiseReductionRunning())
        call { VoxeetSDK.audio.local.start() }
        assertTrue(devices.isNoiseReductionRunning())
        // The result is true only when the value changes, as the next two asserts show, so it is
        // first set to false with the result ignored.
        MediaDeviceService.enableDvcDebugLogs(false)
        assertTrue(MediaDeviceService.enableDvcDebugLogs(true))
        assertFalse(MediaDeviceService.enableDvcDebugLogs(true))
        devices.noiseReduction = false
    }
}
