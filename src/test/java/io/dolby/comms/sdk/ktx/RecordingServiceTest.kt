/*
 * Checks that recording starts and stops in a joined conference, that isRecording follows each
 * step, and that a second stop throws IllegalStateException.
 */
package io.dolby.comms.sdk.ktx

import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class RecordingServiceTest : SdkTest() {
    @Test
    fun aConferenceIsRecordedUntilStopped() {
        joinConference()
        assertTrue(call { VoxeetSDK.recording.start() })
        assertTrue(VoxeetSDK.recording.isRecording())
        assertTrue(call { VoxeetSDK.recording.stop() })
        assertFalse(VoxeetSDK.recording.isRecording())
        assertThrows(IllegalStateException::class.java) { call { VoxeetSDK.recording.stop() } }
    }
}
