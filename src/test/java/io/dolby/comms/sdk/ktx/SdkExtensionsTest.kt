/*
 * Checks the extension properties isAudioStarted, isStreamingAudio, isStreamingVideo and
 * mediaStream. Before any track starts, mediaStream is null and isStreamingVideo on it is false.
 * Once audio and camera video run, the camera stream is returned. When a screen share also exists,
 * it is returned first, yet its audio does not count for isStreamingAudio.
 */
package io.dolby.comms.sdk.ktx

import com.voxeet.android.media.stream.MediaStreamType
import io.dolby.comms.sdk.ktx.extensions.isAudioStarted
import io.dolby.comms.sdk.ktx.extensions.isStreamingAudio
import io.dolby.comms.sdk.ktx.extensions.isStreamingVideo
import io.dolby.comms.sdk.ktx.extensions.mediaStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SdkExtensionsTest : SdkTest() {
    @Test
    fun streamsTellWhatAParticipantSends() {
        assertFalse(VoxeetSDK.isAudioStarted)
        joinConference()
        assertNull(me.mediaStream)
        assertFalse(me.mediaStream.isStreamingVideo)
        call { VoxeetSDK.audio.local.start() }
        call { VoxeetSDK.conference.startVideo() }
        assertTrue(VoxeetSDK.isAudioStarted && me.isStreamingAudio && me.isStreamingVideo)
        assertEquals(MediaStreamType.Camera, me.mediaStream!!.type)
        assertTrue(me.mediaStream.isStreamingVideo)
    }

    @Test
    fun theScreenShareComesFirstButCarriesNoCameraAudio() {
        joinConference()
        call { VoxeetSDK.conference.startVideo() }
        call { VoxeetSDK.screenShare.startScreenShare(android.content.Intent()) }
        assertEquals(MediaStreamType.ScreenShare, me.mediaStream!!.type)
        // Turns on the screen share's non-video track directly on com.voxeet.VoxeetSDK's
        // conference. isStreamingAudio stays false, so that track does not count as audio here.
        com.voxeet.VoxeetSDK.conference().setTrack(me, MediaStreamType.ScreenShare, video = false, on = true)
        assertFalse(me.isStreamingAudio)
    }
}
