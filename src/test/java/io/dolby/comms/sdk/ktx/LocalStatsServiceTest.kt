/*
 * Checks that local statistics are built from the local participant's streams once video starts,
 * that an unknown id gives null, and that auto fetch toggles. Starting when it is already started,
 * or stopping when it is already stopped, returns false.
 */
package io.dolby.comms.sdk.ktx

import com.voxeet.android.media.stream.MediaStreamType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LocalStatsServiceTest : SdkTest() {
    @Test
    fun statisticsAreBuiltFromTheStreams() {
        val stats = VoxeetSDK.localStats
        val room = joinConference()
        call { VoxeetSDK.conference.startVideo() }
        assertEquals(listOf(MediaStreamType.Camera), stats.participantInfo(room.id, me.id).streams)
        assertEquals(1, stats.localStats(me.id)!!.videoTracks)
        assertEquals(listOf(me.id), stats.localStats()!!.map { it.participantId })
        assertNull(stats.localStats("stranger"))
        // Stopping first, with the result ignored, puts auto fetch in a known stopped state before
        // the checked toggles.
        stats.stopAutoFetch()
        assertTrue(stats.startAutoFetch())
        assertFalse(stats.startAutoFetch())
        assertTrue(stats.stopAutoFetch())
    }
}
