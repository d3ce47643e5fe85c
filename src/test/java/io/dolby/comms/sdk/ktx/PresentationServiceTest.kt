/*
 * Drives file and video presentations and checks their event flows. A file is converted, started,
 * moved to a page and stopped. A video is started, played, paused, sought and stopped. Each
 * suspend call emits one event in order, so events are read by index. Acting on something missing,
 * such as an absent file or a stopped video, throws.
 */
package io.dolby.comms.sdk.ktx

import io.dolby.comms.sdk.ktx.services.FilePresentationService.FilePresentationEvent
import io.dolby.comms.sdk.ktx.services.VideoPresentationService.VideoPresentationEvent
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class PresentationServiceTest : SdkTest() {
    @Test
    fun aFileIsConvertedPresentedAndStopped() {
        val files = VoxeetSDK.filePresentation
        val events = collect(files.events)
        joinConference()
        // Writes 12 bytes so the converted size can be checked as 12.
        val file = File.createTempFile("slides", ".pdf").apply { writeBytes(ByteArray(12)); deleteOnExit() }
        val id = call { files.convert(file) }!!.fileId
        // single requires conversion to emit exactly one event, a Converted one.
        val converted = (events.single() as FilePresentationEvent.Converted).data
        assertEquals(listOf(file.name, 12L, id), listOf(converted.name, converted.size, converted.fileId))
        // The image and thumbnail of a page contain the file id, and an unknown id gives null.
        assertTrue(files.image(id, 1)!!.contains(id) && files.thumbnail(id, 1)!!.contains(id))
        assertNull(files.image("unknown", 1))

        // A started presentation is at position 0, and update moves it to page 2.
        assertEquals(0, call { files.start(converted) }!!.position)
        assertEquals(2, call { files.update(id, 2) }!!.position)
        call { files.stop(id) }
        val started = events[1] as FilePresentationEvent.Started
        val updated = events[2] as FilePresentationEvent.Updated
        assertEquals(listOf(0, 2), listOf(started.data.position, updated.data.position))
        assertEquals(id, (events[3] as FilePresentationEvent.Stopped).data.fileId)
        // Converting a file that does not exist throws.
        assertThrows(IllegalStateException::class.java) { call { files.convert(File(file.path + ".missing")) } }
    }

    @Test
    fun aVideoIsStartedPlayedPausedSoughtAndStopped() {
        val videos = VoxeetSDK.videoPresentation
        val events = collect(videos.events)
        joinConference()
        call { videos.start("https://video") }
        call { videos.play() }
        call { videos.pause(5) }
        call { videos.seek(9) }
        // Seeking replaces the paused timestamp: a pause at 5 then a seek to 9 leaves 9.
        assertEquals(9L, videos.current()!!.timestamp)
        call { videos.stop() }
        assertNull(videos.current())
        assertEquals(
            listOf(
                VideoPresentationEvent.Started::class, VideoPresentationEvent.Played::class, VideoPresentationEvent.Paused::class,
                VideoPresentationEvent.Sought::class, VideoPresentationEvent.Stopped::class,
            ),
            events.map { it::class },
        )
        assertEquals(5L, (events[2] as VideoPresentationEvent.Paused).data.timestamp)
        // After stop no video is current, so play throws.
        assertThrows(IllegalStateException::class.java) { call { videos.play() } }
    }
}
