/*
 * Exercises the conference service: finding the joined conference, entering it as listener,
 * broadcaster, demo or replay, moderation, records, speakers, muting, video and forwarding, call
 * subscriptions, spatial audio, event flows and local stats. Tests join with joinConference and
 * add people with invite, which takes the last entry of participants(). A flow is observed with
 * collect before the action, because collect keeps only what is emitted after it starts. call then
 * drains the main looper, so events are in the list before any assertion. Lists are compared in
 * order, so participants and events must come back in the order they happened.
 */
package io.dolby.comms.sdk.ktx

import com.voxeet.android.media.spatialisation.SpatialDirection
import com.voxeet.android.media.spatialisation.SpatialPosition
import com.voxeet.android.media.spatialisation.SpatialScale
import com.voxeet.sdk.events.sdk.ConferenceStatusUpdatedEvent
import com.voxeet.sdk.models.ParticipantPermissions
import com.voxeet.sdk.models.VideoForwardingStrategy
import com.voxeet.sdk.services.builders.ConferenceListenOptions
import com.voxeet.sdk.services.conference.AudioProcessing
import com.voxeet.sdk.services.conference.information.LocalConferenceType
import com.voxeet.sdk.services.simulcast.ParticipantQuality
import io.dolby.comms.sdk.ktx.services.ConferenceService.ParticipantEvent
import io.dolby.comms.sdk.ktx.services.ConferenceService.StreamEvent
import kotlin.math.PI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class ConferenceServiceTest : SdkTest() {
    private val conference = VoxeetSDK.conference

    @Test
    fun aConferenceIsCreatedJoinedFoundAndLeft() {
        val room = joinConference()
        // assertSame checks identity, so every lookup path below must return the same Conference
        // object, not an equal copy.
        assertSame(room, conference.conference())
        assertSame(room, call { conference.fetch(room.id) })
        assertSame(room, conference.conference(room.id))
        assertSame(room, conference.information(room.id).conference)
        assertSame(room, conference.current()!!.conference)
        assertEquals(room.id, conference.conferenceId())
        assertEquals(LocalConferenceType.CONFERENCE, conference.conferenceType())
        assertTrue(conference.isInConference() && conference.isLive())

        assertTrue(call { conference.leave() })
        assertFalse(conference.isInConference())
        assertNull(conference.current())
        // Leaving cleared the current conference, and fetching an unknown id throws.
        assertThrows(IllegalStateException::class.java) { call { conference.fetch("unknown") } }
    }

    @Test
    fun eachWayInEntersWithItsType() {
        val room = joinConference()
        // Each way in changes conferenceType on the same room: listening makes the conference not
        // live, and broadcasting makes it live again.
        call { conference.listen(room) }
        assertEquals(LocalConferenceType.LISTENER, conference.conferenceType())
        assertFalse(conference.isLive())
        call { conference.listen(ConferenceListenOptions(room)) }
        assertEquals(LocalConferenceType.LISTENER, conference.conferenceType())
        call { conference.broadcast(room) }
        assertEquals(LocalConferenceType.BROADCAST, conference.conferenceType())
        assertTrue(conference.isLive())
        // demo(null) creates a separate conference, so its id differs from room.id.
        assertNotEquals(room.id, call { conference.demo(null) }.id)
        assertEquals(LocalConferenceType.DEMO, conference.conferenceType())
        call { conference.replay(room) }
        assertEquals(LocalConferenceType.REPLAY, conference.conferenceType())
        // The replay adds a history entry with the type and the offset 0, and the entry is last
        // because history keeps order.
        assertEquals("Alice joined as REPLAY from 0", call { conference.history(room) }.events.last())
    }

    @Test
    fun moderationKicksAndKeepsPermissions() {
        val room = joinConference()
        val bob = invite(room, "Bob")
        // collect starts after the invite, so the invite's Added event is missed and only the
        // kick's Updated event is recorded.
        val events = collect(conference.onParticipantEvent)
        assertTrue(call { conference.kick(bob) })
        assertFalse(bob in conference.participants())
        assertEquals(listOf(ParticipantEvent.Updated(room, bob)), events)

        // The permission set replaces the local participant's permissions with exactly SEND_AUDIO.
        assertTrue(call { conference.updatePermissions(listOf(ParticipantPermissions(me, setOf("SEND_AUDIO")))) })
        assertEquals(setOf("SEND_AUDIO"), me.permissions)
        // Kicking a participant who was already removed throws.
        assertThrows(IllegalStateException::class.java) { call { conference.kick(bob) } }
    }

    @Test
    fun recordsComeFromTheConference() {
        val room = joinConference()
        val bob = invite(room, "Bob")
        // Status and history list participants in join order, local participant first, and history
        // starts with the creation entry.
        assertEquals(listOf(me, bob), call { conference.status(room) }.participants)
        assertEquals(listOf("created", "Alice joined as CONFERENCE", "Bob joined as invitee"), call { conference.history(room) }.events)
        assertEquals(listOf("Bob"), call { conference.invitedParticipants(room) }.invited.map { it.name })
    }

    @Test
    fun participantsSpeakWithAudioUnmuted() {
        val room = joinConference()
        // hasParticipants is false with only the local participant present and becomes true once
        // someone is invited.
        assertFalse(conference.hasParticipants())
        val bob = invite(room, "Bob")
        assertTrue(conference.hasParticipants())
        assertEquals(listOf(me, bob), conference.participants())
        assertSame(bob, conference.findParticipantById(bob.id))

        // Starting remote audio makes bob the only active speaker, at level 1.0. A null
        // participant gets level 0.0.
        call { VoxeetSDK.audio.remote.start(bob) }
        assertEquals(listOf(bob.id), conference.activeSpeakers())
        assertSame(bob, conference.currentParticipantSpeaker())
        assertTrue(conference.isSpeaking(bob))
        assertEquals(1.0, conference.audioLevel(bob), 0.0)
        assertEquals(0.0, conference.audioLevel(null), 0.0)
    }

    @Test
    fun mutingIsKeptAndTold() {
        val room = joinConference()
        val bob = invite(room, "Bob")
        val microphone = collect(conference.onMicrophoneStateEvent)
        // Muting inside call drains the looper, so exactly one microphone event, enabled=false, is
        // recorded.
        call { conference.mute = true }
        assertTrue(conference.mute)
        assertEquals(listOf(false), microphone.map { it.enabled })
        assertTrue(conference.mute(bob, true))
        assertTrue(conference.isMuted(bob))
        conference.outputMuted = true
        assertTrue(conference.outputMuted)
        conference.audioProcessing = AudioProcessing.DISABLED
        assertEquals(AudioProcessing.DISABLED, conference.audioProcessing)
        conference.outputMuted = false
    }

    @Test
    fun videoStartsStopsAndIsForwarded() {
        val room = joinConference()
        val bob = invite(room, "Bob")
        // && short-circuits, so startVideo(bob) runs only when the local startVideo returned true;
        // the same holds for stopVideo below.
        assertTrue(call { conference.startVideo() && conference.startVideo(bob) })
        assertTrue(conference.isVideoPossiblyEnabled(me) && conference.isVideoPossiblyEnabled(bob))
        assertTrue(call { conference.stopVideo() && conference.stopVideo(bob) })
        assertFalse(conference.isVideoPossiblyEnabled(me) || conference.isVideoPossiblyEnabled(bob))

        // The lambda runs with the builder as its receiver, and each setter returns the builder,
        // so the two settings chain.
        assertTrue(call { conference.videoForwarding { setMaxVideoForwarding(3).setVideoForwardingStrategy(VideoForwardingStrategy.CLOSEST_USER) } })
        assertEquals(3, conference.maxVideoFowarding())
        assertEquals(VideoForwardingStrategy.CLOSEST_USER, conference.videoForwardingStrategy())
        assertTrue(call { conference.simulcast(listOf(ParticipantQuality(bob, "high"))) })
        call { conference.kick(bob) }
        // After the kick, simulcast for the removed participant returns false.
        assertFalse(call { conference.simulcast(listOf(ParticipantQuality(bob, "high"))) })
    }

    @Test
    fun eachVideoForwardingStartsFromANewBuilder() {
        // Each videoForwarding call starts from a new builder. The second call sets only the
        // strategy, so the maximum of 2 from the first call is not kept and reads back as null.
        call { conference.videoForwarding { setMaxVideoForwarding(2) } }
        call { conference.videoForwarding { setVideoForwardingStrategy(VideoForwardingStrategy.LAST_SPEAKER) } }
        assertNull(conference.maxVideoFowarding())
    }

    @Test
    fun callSubscriptionsAreKept() {
        // Subscribing twice to the same call returns true then false, and unsubscribing does the
        // same.
        assertTrue(call { conference.subscribeForCall("call") })
        assertFalse(call { conference.subscribeForCall("call") })
        assertTrue(call { conference.unsubscribeForCall("call") })
        assertFalse(call { conference.unsubscribeForCall("call") })
    }

    @Test
    fun spatialPositionsComeBackPolar() {
        val room = joinConference()
        val bob = invite(room, "Bob")
        // Scale 1 on each axis, with forward along z, up along y and right along x.
        conference.setSpatialEnvironment(
            SpatialScale(1.0, 1.0, 1.0), SpatialPosition(0.0, 0.0, 1.0), SpatialPosition(0.0, 1.0, 0.0), SpatialPosition(1.0, 0.0, 0.0)
        )
        conference.setSpatialDirection(SpatialDirection(0.0, 0.0, 0.0))
        // Worked: the local participant at (0,0,2), with direction 0, lies on the forward axis, so
        // distance is 2 and azimuth 0. bob at (3,0,0) lies on the right axis, so his azimuth is
        // PI/2.
        conference.setSpatialPosition(SpatialPosition(0.0, 0.0, 2.0))
        conference.setSpatialPosition(bob, SpatialPosition(3.0, 0.0, 0.0))
        val positions = conference.spatialPositions()!!
        assertEquals(2.0, positions.getValue(me.id).distance, 1e-9)
        assertEquals(0.0, positions.getValue(me.id).azimuth, 1e-9)
        assertEquals(PI / 2, positions.getValue(bob.id).azimuth, 1e-9)
    }

    @Test
    fun eventsReachTheirFlows() {
        // Collectors start before joining, so the join's own Added events are captured.
        val streams = collect(conference.streamEvents)
        val participants = collect(conference.onParticipantEvent)
        val statuses = collect(conference.onConferenceEvent)
        val room = joinConference()
        call { conference.startVideo() }
        call { VoxeetSDK.audio.local.start() }
        call { conference.stopVideo() }
        call { VoxeetSDK.audio.local.stop() }
        // There is one stream event per call, in call order: starting video adds the stream,
        // starting audio and stopping video update it, and stopping audio removes it.
        assertEquals(
            listOf(StreamEvent.Added::class, StreamEvent.Updated::class, StreamEvent.Updated::class, StreamEvent.Removed::class),
            streams.map { it::class },
        )
        assertTrue(streams.all { it.participant == me && it.conference == room })
        assertEquals(listOf(ParticipantEvent.Added(room, me)), participants)
        call { conference.leave() }
        // Status events collected across join and leave read JOINED then LEFT.
        assertEquals(listOf("JOINED", "LEFT"), statuses.map(ConferenceStatusUpdatedEvent::status))
    }

    @Test
    fun localStatsDescribeEachTrack() {
        joinConference()
        call { conference.startVideo() }
        // localStats maps a participant id to a JSON array with one object per track. With video
        // alone started, it holds one object of kind "video".
        val tracks = conference.localStats().getValue(me.id)
        assertEquals(1, tracks.length())
        assertEquals("video", tracks.getJSONObject(0).getString("kind"))
    }
}
