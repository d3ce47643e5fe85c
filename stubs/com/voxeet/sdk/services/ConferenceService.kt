// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.services

import com.voxeet.VoxeetSDK
import com.voxeet.android.media.MediaStream
import com.voxeet.android.media.spatialisation.PolarPosition
import com.voxeet.android.media.spatialisation.SpatialDirection
import com.voxeet.android.media.spatialisation.SpatialPosition
import com.voxeet.android.media.spatialisation.SpatialScale
import com.voxeet.android.media.stream.AudioTrack
import com.voxeet.android.media.stream.MediaStreamType
import com.voxeet.android.media.stream.VideoTrack
import com.voxeet.post
import com.voxeet.promise.promise
import com.voxeet.sdk.events.restapi.ConferenceStatusResult
import com.voxeet.sdk.events.sdk.ConferenceHistoryResult
import com.voxeet.sdk.events.sdk.ConferenceParticipantsInvitedResult
import com.voxeet.sdk.events.sdk.ConferenceStatusUpdatedEvent
import com.voxeet.sdk.events.v2.ParticipantAddedEvent
import com.voxeet.sdk.events.v2.ParticipantUpdatedEvent
import com.voxeet.sdk.events.v2.StreamAddedEvent
import com.voxeet.sdk.events.v2.StreamRemovedEvent
import com.voxeet.sdk.events.v2.StreamUpdatedEvent
import com.voxeet.sdk.events.v3.MicrophoneStateEvent
import com.voxeet.sdk.models.Conference
import com.voxeet.sdk.models.DemoOptions
import com.voxeet.sdk.models.Participant
import com.voxeet.sdk.models.ParticipantPermissions
import com.voxeet.sdk.services.builders.ConferenceCreateOptions
import com.voxeet.sdk.services.builders.ConferenceJoinOptions
import com.voxeet.sdk.services.builders.ConferenceListenOptions
import com.voxeet.sdk.services.builders.VideoForwardingOptions
import com.voxeet.sdk.services.conference.AudioProcessing
import com.voxeet.sdk.services.conference.information.ConferenceInformation
import com.voxeet.sdk.services.conference.information.LocalConferenceType
import com.voxeet.sdk.services.media.MediaState
import com.voxeet.sdk.services.simulcast.ParticipantQuality
import java.util.UUID
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.sqrt
import org.json.JSONArray
import org.json.JSONObject

class ConferenceService internal constructor() {
    private val informations = LinkedHashMap<String, ConferenceInformation>()
    private var current: ConferenceInformation? = null
    private val muted = mutableSetOf<String>()
    private var outputMuted = false
    private var processing = AudioProcessing.ENABLED
    private var forwarding: VideoForwardingOptions? = null
    private val calls = mutableSetOf<String>()
    private val qualities = HashMap<String, String>()
    private val positions = HashMap<String, SpatialPosition>()
    private var direction: SpatialDirection? = null
    private var environment: List<Any>? = null

    val isInConference get() = current != null
    val isLive get() = current?.conferenceType.let { it == LocalConferenceType.CONFERENCE || it == LocalConferenceType.BROADCAST }

    private fun me() = VoxeetSDK.session().local()

    private fun name(participant: Participant) = participant.info?.name ?: participant.id

    internal fun known(id: String) = informations[id]?.conference

    internal fun conferences() = informations.values.map { it.conference }

    internal fun conference(id: String) = checkNotNull(known(id)) { "unknown conference $id" }

    private fun inside() = checkNotNull(getConference()) { "not in a conference" }

    fun getAudioProcessing() = processing

    fun setAudioProcessing(value: AudioProcessing) {
        processing = value
    }

    fun isOutputMuted() = outputMuted

    fun muteOutput(mute: Boolean) {
        outputMuted = mute
    }

    fun isMuted() = VoxeetSDK.session().participantId in muted

    fun mute(mute: Boolean) = VoxeetSDK.session().participant?.let { mute(it, mute) } ?: false

    /** True when the participant's mute changed. */
    fun mute(participant: Participant, mute: Boolean): Boolean {
        val changed = if (mute) muted.add(participant.id) else muted.remove(participant.id)
        if (changed && VoxeetSDK.session().isLocalParticipant(participant)) post(MicrophoneStateEvent(!mute))
        return changed
    }

    fun isMuted(participant: Participant) = participant.id in muted

    /**
     * Speaking here means being in the conference, not muted and having an audio track on the
     * camera stream; the SDK detects speech from the audio itself.
     */
    fun isSpeaking(participant: Participant) =
        participant in getParticipants() && participant.id !in muted && participant.sends(MediaStreamType.Camera, video = false)

    fun currentParticipantSpeaker() = getParticipants().firstOrNull { isSpeaking(it) }

    fun activeSpeakers() = getParticipants().filter { isSpeaking(it) }.map { it.id }

    /**
     * This stub gives only 1.0 or 0.0, from isSpeaking; the SDK reports a measured level.
     */
    fun audioLevel(participant: Participant?) =
        if ((participant ?: VoxeetSDK.session().participant)?.let { isSpeaking(it) } == true) 1.0 else 0.0

    fun findParticipantById(id: String) = getParticipants().firstOrNull { it.id == id }

    fun getConferenceId() = current?.conference?.id

    fun getConferenceType() = current?.conferenceType ?: LocalConferenceType.NONE

    fun getConference() = current?.conference

    fun getParticipants(): MutableList<Participant> = current?.conference?.participants ?: mutableListOf()

    fun hasParticipants() = getParticipants().any { !VoxeetSDK.session().isLocalParticipant(it) }

    /**
     * Each entry only lists the stream type and kind of each track, unlike the SDK, which reports
     * WebRTC statistics.
     */
    fun localStats(): Map<String, JSONArray> = getParticipants().associate { participant ->
        participant.id to JSONArray(participant.streams.flatMap { stream ->
            stream.tracks.map { JSONObject().put("stream", stream.type.name).put("kind", if (it is VideoTrack) "video" else "audio") }
        })
    }

    fun getMaxVideoForwarding() = forwarding?.max

    fun getVideoForwardingStrategy() = forwarding?.strategy

    fun isVideoPossiblyEnabled(participant: Participant) = participant.sends(MediaStreamType.Camera, video = true)

    fun create(options: ConferenceCreateOptions) = promise {
        me()
        newConference(options.alias)
    }

    private fun newConference(alias: String?): Conference {
        // The id is a random UUID made locally, unlike the SDK, which gets the conference from its
        // backend.
        val conference = Conference(UUID.randomUUID().toString(), alias)
        conference.history += "created"
        informations[conference.id] = ConferenceInformation(conference)
        return conference
    }

    fun join(options: ConferenceJoinOptions) = promise { enter(conference(options.conference.id), LocalConferenceType.CONFERENCE) }

    fun broadcast(conference: Conference) = promise { enter(conference(conference.id), LocalConferenceType.BROADCAST) }

    fun listen(conference: Conference) = promise { enter(conference(conference.id), LocalConferenceType.LISTENER) }

    fun listen(options: ConferenceListenOptions) = listen(options.conference)

    fun demo(options: DemoOptions?) = promise {
        me()
        enter(newConference(null), LocalConferenceType.DEMO)
    }

    fun replay(conference: Conference, offset: Long) =
        promise { enter(conference(conference.id), LocalConferenceType.REPLAY, " from $offset") }

    private fun enter(conference: Conference, type: LocalConferenceType, note: String = ""): Conference {
        val me = me()
        if (current != null) leave()
        current = informations.getValue(conference.id).also { it.conferenceType = type }
        if (type == LocalConferenceType.LISTENER) conference.listeners += me.id
        conference.participants += me
        conference.history += "${name(me)} joined as $type$note"
        VoxeetSDK.notification().participantsChanged(conference)
        post(ParticipantAddedEvent(conference, me))
        post(ConferenceStatusUpdatedEvent(conference, "JOINED"))
        return conference
    }

    fun leave() = promise {
        val information = checkNotNull(current) { "not in a conference" }
        val conference = information.conference
        val me = me()
        current = null
        information.audioState = MediaState.STOPPED
        me.streams.clear()
        conference.participants -= me
        conference.listeners -= me.id
        conference.history += "${name(me)} left"
        VoxeetSDK.notification().participantsChanged(conference)
        post(ParticipantUpdatedEvent(conference, me))
        post(ConferenceStatusUpdatedEvent(conference, "LEFT"))
        true
    }

    fun kick(participant: Participant) = promise {
        val conference = inside()
        check(conference.participants.remove(participant)) { "${participant.id} is not in the conference" }
        conference.history += "${name(participant)} kicked"
        VoxeetSDK.notification().participantsChanged(conference)
        post(ParticipantUpdatedEvent(conference, participant))
        true
    }

    fun updatePermissions(permissions: List<ParticipantPermissions>) = promise {
        val conference = inside()
        check(permissions.all { it.participant in conference.participants }) { "not all are in the conference" }
        permissions.forEach { it.participant.permissions = it.permissions }
        true
    }

    fun getConferenceStatus(id: String) = promise { ConferenceStatusResult(id, conference(id).participants.toList()) }

    fun conferenceHistory(id: String) = promise { ConferenceHistoryResult(conference(id).history.toList()) }

    fun getInvitedParticipants(id: String) = promise { ConferenceParticipantsInvitedResult(conference(id).invited.toList()) }

    fun fetchConference(id: String) = promise { conference(id) }

    fun startVideo() = promise { setTrack(me(), MediaStreamType.Camera, video = true, on = true) }

    fun stopVideo() = promise { setTrack(me(), MediaStreamType.Camera, video = true, on = false) }

    fun startVideo(participant: Participant) = promise { setTrack(participant, MediaStreamType.Camera, video = true, on = true) }

    fun stopVideo(participant: Participant) = promise { setTrack(participant, MediaStreamType.Camera, video = true, on = false) }

    /**
     * Puts a participant's audio or video track of the given stream on or off; false when it already was.
     * A new stream is added, a stream left with no track removed.
     */
    internal fun setTrack(participant: Participant, type: MediaStreamType, video: Boolean, on: Boolean): Boolean {
        val conference = inside()
        check(participant in conference.participants) { "${participant.id} is not in the conference" }
        val stream = participant.streamsHandler().getFirst(type) ?: MediaStream(participant.id, type)
        if (stream.has(video) == on) return false
        if (on) stream.tracks += if (video) VideoTrack(participant.id) else AudioTrack(participant.id)
        else stream.tracks.removeAll { (it is VideoTrack) == video }
        post(
            when {
                stream !in participant.streams ->
                    StreamAddedEvent(conference, participant, stream).also { participant.streams += stream }
                stream.tracks.isEmpty() ->
                    StreamRemovedEvent(conference, participant, stream).also { participant.streams -= stream }
                else -> StreamUpdatedEvent(conference, participant, stream)
            }
        )
        return true
    }

    fun subscribeForCall(id: String) = promise { calls.add(id) }

    fun unSubscribeFromCall(id: String) = promise { calls.remove(id) }

    /** Keeps the qualities of the participants in the conference; true when all of them were. */
    fun simulcast(requested: List<ParticipantQuality>) = promise {
        val known = requested.filter { it.participant in inside().participants }
        known.forEach { qualities[it.participant.id] = it.quality }
        known.size == requested.size
    }

    fun videoForwarding(options: VideoForwardingOptions) = promise {
        forwarding = options
        true
    }

    fun getCurrentConferenceInformation() = current

    fun getConferenceInformation(id: String) =
        informations.getOrPut(id) { ConferenceInformation(Conference(id, null)) }

    fun getConference(id: String) = getConferenceInformation(id).conference

    fun setSpatialPosition(position: SpatialPosition) {
        VoxeetSDK.session().participant?.let { setSpatialPosition(it, position) }
    }

    fun setSpatialPosition(participant: Participant, position: SpatialPosition) {
        positions[participant.id] = position
    }

    fun setSpatialDirection(direction: SpatialDirection) {
        this.direction = direction
    }

    fun setSpatialEnvironment(scale: SpatialScale, forward: SpatialPosition, up: SpatialPosition, right: SpatialPosition) {
        environment = listOf(scale, forward, up, right)
    }

    fun getSpatialPositions(): HashMap<String, PolarPosition>? = positions.mapValuesTo(HashMap()) { (_, p) ->
        val distance = sqrt(p.x * p.x + p.y * p.y + p.z * p.z)
        PolarPosition(atan2(p.x, p.z), if (distance == 0.0) 0.0 else asin(p.y / distance), distance)
    }
}
