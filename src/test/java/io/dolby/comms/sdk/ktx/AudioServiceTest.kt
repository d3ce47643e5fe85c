/*
 * Exercises the local and remote audio services through the SdkTest helpers. Each suspend call
 * goes through call, which blocks and then drains the main looper, so anything posted there
 * reaches the flows before the next assertion. The device test connects and disconnects an
 * enumerated speaker and waits on the devices flow. Local audio needs a joined conference before
 * start, and remote audio works on an invited participant, including its stream and its single
 * audio track.
 */
package io.dolby.comms.sdk.ktx

import com.voxeet.android.media.capture.audio.AudioCaptureMode
import com.voxeet.android.media.stream.LocalInputAudioProcessor
import com.voxeet.android.media.stream.MediaStreamType
import io.dolby.comms.sdk.ktx.extensions.isAudioStarted
import io.dolby.comms.sdk.ktx.extensions.isStreamingAudio
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class AudioServiceTest : SdkTest() {
    private val local = VoxeetSDK.audio.local
    private val remote = VoxeetSDK.audio.remote

    @Test
    fun devicesConnectAndALateCollectorGetsTheLatestList() {
        // first throws NoSuchElementException when no enumerated device is named "Speaker", so the
        // test fails here rather than at a later assertion.
        val speaker = call { local.enumerateDevices() }.first { it.name == "Speaker" }
        assertTrue(call { local.connect(speaker) })
        // Waits up to 5000 ms for a list whose single connected device is the speaker. single
        // throws if two devices are connected, so exactly one must be. devices is collected only
        // after connect returned, so it has to hand the latest list to this late collector.
        call { withTimeout(5000) { local.devices.first { list -> list.single { it.isConnected } == speaker } } }
        assertTrue(call { local.disconnect(speaker) })
        call { withTimeout(5000) { local.devices.first { list -> list.none { it.isConnected } } } }
        // Disconnecting a device that is already disconnected returns false rather than throwing.
        assertFalse(call { local.disconnect(speaker) })
    }

    @Test
    fun localAudioStartsThroughTheProcessorAndStops() {
        joinConference()
        var processed = 0
        // The processor adds up sample counts, and the assertion below compares that total with
        // the first emitted batch, so the processor must have seen exactly that one batch by then.
        local.processor = LocalInputAudioProcessor { processed += it.samples.size }
        local.isDefaultSpeakerMode = false
        local.captureMode = AudioCaptureMode.UNPROCESSED
        assertTrue(call { local.start() })
        assertTrue(VoxeetSDK.isAudioStarted && me.isStreamingAudio)
        val samples = call { withTimeout(5000) { local.localAudioSamples.first() } }
        assertEquals(processed, samples.samples.size)
        assertFalse(local.isDefaultSpeakerMode)
        assertEquals(AudioCaptureMode.UNPROCESSED, local.captureMode)
        assertNotNull(local.getPreview())
        assertNotNull(local.getSoundManager())

        assertTrue(call { local.stop() })
        assertFalse(VoxeetSDK.isAudioStarted || me.isStreamingAudio)
        local.processor = null
        local.isDefaultSpeakerMode = true
        call { VoxeetSDK.conference.leave() }
        // Once the conference is left, start is rejected, and call surfaces this as
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { call { local.start() } }
    }

    @Test
    fun remoteAudioAndVolumesFollowTheParticipant() {
        val room = joinConference()
        val bob = invite(room, "Bob")
        assertTrue(call { remote.start(bob) })
        assertTrue(bob.isStreamingAudio)
        val stream = bob.streamsHandler().getFirst(MediaStreamType.Camera)!!
        // Volume is set three ways, by participant, by its camera stream and by that stream's
        // single audio track; single throws unless the stream carries exactly one audio track.
        assertTrue(remote.setVolume(bob, 0.5f))
        assertTrue(remote.setVolume(stream, 0.5f))
        assertTrue(remote.setVolume(stream.audioTracks().single(), 0.5f))
        assertTrue(remote.setOutputVolume(0.8f))
        assertTrue(call { remote.stop(bob) })
        assertFalse(bob.isStreamingAudio)
        call { VoxeetSDK.conference.kick(bob) }
        // After the kick, setVolume on the removed participant returns false instead of throwing.
        assertFalse(remote.setVolume(bob, 0.5f))
    }
}
