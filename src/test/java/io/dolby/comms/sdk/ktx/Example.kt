/*
 * Runs a whole call in the order an app would: initialize, open a session, create and join, start
 * audio and video, invite, send a command, leave and close. Suspend calls run directly inside
 * runBlocking. Two collectors on their own scope print participant and stream events. They are
 * launched before join so its events are seen, and cancelled at the end.
 */
package io.dolby.comms.sdk.ktx

import com.voxeet.sdk.json.ParticipantInfo
import com.voxeet.sdk.services.builders.ConferenceCreateOptions
import com.voxeet.sdk.services.builders.ConferenceJoinOptions
import io.dolby.comms.sdk.ktx.extensions.isStreamingAudio
import io.dolby.comms.sdk.ktx.extensions.isStreamingVideo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** A call from set-up to leaving, as an app makes it; it prints what each step gives back and asserts nothing. */
@RunWith(RobolectricTestRunner::class)
class Example {
    private fun step(name: String, result: Any?) {
        // Draining the main looper first lets events posted by the previous call print before the
        // step's own line.
        ShadowLooper.idleMainLooper()
        println("$name: $result")
    }

    @Test
    fun call() = runBlocking {
        // Unconfined starts each collector at once on the calling thread, so event lines
        // interleave with the step lines.
        val events = CoroutineScope(Dispatchers.Unconfined)
        VoxeetSDK.initialize("key", "secret")
        step("initialize", "done")
        step("open session as Alice", VoxeetSDK.session.open(ParticipantInfo("Alice", "alice", null)))
        val conference = VoxeetSDK.conference.create(ConferenceCreateOptions("weekly"))
        step("create conference", "${conference.alias} (${conference.id})")
        events.launch {
            VoxeetSDK.conference.onParticipantEvent.collect {
                println("participant event: ${it::class.simpleName} ${it.participant.info?.name}")
            }
        }
        events.launch {
            VoxeetSDK.conference.streamEvents.collect {
                println("stream event: ${it::class.simpleName} ${it.mediaStream.type} of ${it.participant.info?.name}")
            }
        }
        step("join", VoxeetSDK.conference.join(ConferenceJoinOptions(conference)).alias)
        step("start audio", VoxeetSDK.audio.local.start())
        step("start video", VoxeetSDK.conference.startVideo())
        // !! throws if no session is open; the session opened above must still be open here.
        val me = VoxeetSDK.session.participant()!!
        step("streaming audio / video", "${me.isStreamingAudio} / ${me.isStreamingVideo}")
        VoxeetSDK.notification.invite(conference, listOf(ParticipantInfo("Bob")))
        // Prints participant names after the invite, which include the invitee because the invite
        // added them to participants().
        step("invite Bob", VoxeetSDK.conference.participants().map { it.info?.name })
        step("send command", VoxeetSDK.command.send(conference.id, "hello"))
        step("leave", VoxeetSDK.conference.leave())
        step("close session", VoxeetSDK.session.close())
        // This scope is not a child of runBlocking, so the collectors stop only when it is
        // cancelled here.
        events.cancel()
    }
}
