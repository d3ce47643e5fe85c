/*
 * Wraps the SDK conference service in a coroutine-friendly facade and turns its bus events into
 * Kotlin flows. Getters, setters and plain functions pass straight through to the wrapped service.
 * Promise-returning calls become suspend functions that await the promise. From construction the
 * instance is registered on the default EventBus. Each subscribed event is re-emitted, on the main
 * thread, into one of four shared flows that callers collect.
 */
package io.dolby.comms.sdk.ktx.services

import com.voxeet.android.media.MediaStream
import com.voxeet.android.media.spatialisation.PolarPosition
import com.voxeet.android.media.spatialisation.SpatialDirection
import com.voxeet.android.media.spatialisation.SpatialPosition
import com.voxeet.android.media.spatialisation.SpatialScale
import com.voxeet.promise.await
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
import com.voxeet.sdk.models.VideoForwardingStrategy
import com.voxeet.sdk.services.builders.ConferenceCreateOptions
import com.voxeet.sdk.services.builders.ConferenceJoinOptions
import com.voxeet.sdk.services.builders.ConferenceListenOptions
import com.voxeet.sdk.services.builders.VideoForwardingOptions
import com.voxeet.sdk.services.conference.AudioProcessing
import com.voxeet.sdk.services.conference.information.ConferenceInformation
import com.voxeet.sdk.services.conference.information.LocalConferenceType
import com.voxeet.sdk.services.simulcast.ParticipantQuality
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray

/**
 * Holds no conference state of its own; every query reads from the wrapped service, so values
 * reflect whatever the SDK holds at the moment of the call.
 */
class ConferenceService(private val service: com.voxeet.sdk.services.ConferenceService) {

    /**
     * Each private mutable flow has a read-only public view, so only the event handlers below can
     * emit. With default settings there is no replay and no buffer: an event emitted while nobody
     * collects is dropped, and a late collector never sees earlier events.
     */
    private val streamUpdates = MutableSharedFlow<StreamEvent>()
    val streamEvents = streamUpdates.asSharedFlow()

    private val participantEvent = MutableSharedFlow<ParticipantEvent>()
    val onParticipantEvent = participantEvent.asSharedFlow()

    private val conferenceEvent = MutableSharedFlow<ConferenceStatusUpdatedEvent>()
    val onConferenceEvent = conferenceEvent.asSharedFlow()

    private val microphoneStateEvent = MutableSharedFlow<MicrophoneStateEvent>()
    val onMicrophoneStateEvent = microphoneStateEvent.asSharedFlow()

    /**
     * The participant is declared in the base class so collectors can read it without matching on
     * the subtype.
     */
    sealed class ParticipantEvent(open val participant: Participant) {

        data class Added(
            val conference: Conference,
            override val participant: Participant,
        ) : ParticipantEvent(participant)

        // The conference is nullable here but not in Added because it is copied as is from the bus
        // event.
        data class Updated(
            val conference: Conference?,
            override val participant: Participant,
        ) : ParticipantEvent(participant)
    }

    /**
     * All three subtypes carry the same three values; only the subtype tells whether the stream
     * appeared, changed or went away.
     */
    sealed class StreamEvent(
        open val participant: Participant,
        open val conference: Conference,
        open val mediaStream: MediaStream
    ) {

        data class Added(
            override val participant: Participant,
            override val conference: Conference,
            override val mediaStream: MediaStream,
        ) : StreamEvent(participant, conference, mediaStream)

        data class Updated(
            override val participant: Participant,
            override val conference: Conference,
            override val mediaStream: MediaStream
        ) : StreamEvent(participant, conference, mediaStream)

        data class Removed(
            override val participant: Participant,
            override val conference: Conference,
            override val mediaStream: MediaStream
        ) : StreamEvent(participant, conference, mediaStream)
    }

    /**
     * Registration must happen before any event can reach the subscribed handlers below, so it
     * runs as soon as the instance is built; events posted earlier are not delivered to this
     * instance.
     */
    init {
        EventBus.getDefault().register(this)
    }

    /**
     * Reading and writing go straight to the service, so a value set here is visible through the
     * service and the other way round.
     */
    var audioProcessing: AudioProcessing
        get() { return service.getAudioProcessing() }
        set(value) { service.setAudioProcessing(value) }

    var outputMuted: Boolean
        get() { return service.isOutputMuted() }
        set(mute) { service.muteOutput(mute) }


    /**
     * This local mute flag is separate from outputMuted above; the overload below mutes a given
     * participant instead.
     */
    var mute: Boolean
        get() { return service.isMuted() }
        set(value) { service.mute(value) }
    /**
     * Returns the service's own Boolean result for the request unchanged.
     */
    fun mute(participant: Participant, mute: Boolean): Boolean {
        return service.mute(participant, mute)
    }

    fun isMuted(participant: Participant): Boolean = service.isMuted(participant)

    fun currentParticipantSpeaker(): Participant? {
        return service.currentParticipantSpeaker()
    }

    fun isSpeaking(participant: Participant): Boolean {
        return service.isSpeaking(participant)
    }

    fun findParticipantById(id: String): Participant? {
        return service.findParticipantById(id)
    }
    fun conferenceId(): String? {
        return service.getConferenceId()
    }

    fun conferenceType(): LocalConferenceType {
        return service.getConferenceType()
    }

    fun conference(): Conference? {
        return service.getConference()
    }

    fun isInConference(): Boolean {
        return service.isInConference
    }

    fun activeSpeakers(): List<String> {
        return service.activeSpeakers()
    }

    /**
     * A null participant is passed through to the service as is.
     */
    fun audioLevel(participant: Participant?): Double {
        return service.audioLevel(participant)
    }

    /**
     * Returns the list the service gives back, with no copy made here.
     */
    fun participants(): MutableList<Participant> {
        return service.getParticipants()
    }

    fun isLive(): Boolean {
        return service.isLive
    }

    fun hasParticipants(): Boolean {
        return service.hasParticipants()
    }

    fun localStats(): Map<String, JSONArray> {
        return service.localStats()
    }

    fun maxVideoFowarding(): Int? {
        return service.getMaxVideoForwarding()
    }

    fun videoForwardingStrategy(): VideoForwardingStrategy? {
        return service.getVideoForwardingStrategy()
    }

    fun isVideoPossiblyEnabled(participant: Participant): Boolean {
        return service.isVideoPossiblyEnabled(participant)
    }

    /* Public API
    ----------------------------------------------------------------------------------------------*/

    suspend fun create(options: ConferenceCreateOptions): Conference {
        // Suspends the calling coroutine until the service's promise settles, then returns its
        // value; every suspend function in this section follows the same pattern.
        return service.create(options).await()
    }

    suspend fun join(options: ConferenceJoinOptions): Conference {
        return service.join(options).await()
    }
    suspend fun broadcast(conference: Conference): Conference {
        return service.broadcast(conference).await()
    }
    suspend fun listen(conference: Conference): Conference {
        return service.listen(conference).await()
    }
    suspend fun listen(options: ConferenceListenOptions): Conference {
        return service.listen(options).await()
    }
    suspend fun demo(options: DemoOptions?): Conference {
        return service.demo(options).await()
    }
    suspend fun leave(): Boolean {
        return service.leave().await()
    }

    suspend fun kick(participant: Participant): Boolean {
        return service.kick(participant).await()
    }

    suspend fun updatePermissions(participantPermissions: List<ParticipantPermissions>): Boolean {
        return service.updatePermissions(participantPermissions).await()
    }
    /**
     * Only the conference id is sent to the service, not the whole object; history and
     * invitedParticipants below do the same.
     */
    suspend fun status(conference: Conference): ConferenceStatusResult {
        return service.getConferenceStatus(conference.id).await()
    }
    suspend fun history(conference: Conference): ConferenceHistoryResult {
        return service.conferenceHistory(conference.id).await()
    }
    /**
     * With the default offset of 0 the service is asked to replay from the start of the recording.
     */
    suspend fun replay(conference: Conference, offset: Long = 0): Conference {
        return service.replay(conference, offset).await()
    }
    suspend fun startVideo(): Boolean {
        return service.startVideo().await()
    }
    suspend fun stopVideo(): Boolean {
        return service.stopVideo().await()
    }
    suspend fun startVideo(participant: Participant): Boolean {
        return service.startVideo(participant).await()
    }

    suspend fun stopVideo(participant: Participant): Boolean {
        return service.stopVideo(participant).await()
    }
    suspend fun subscribeForCall(id: String): Boolean {
        return service.subscribeForCall(id).await()
    }

    suspend fun unsubscribeForCall(id: String): Boolean {
        // Maps onto the service method spelled unSubscribeFromCall.
        return service.unSubscribeFromCall(id).await()
    }
    suspend fun simulcast(requested: List<ParticipantQuality>): Boolean {
        return service.simulcast(requested).await()
    }

    suspend fun videoForwarding(options: VideoForwardingOptions.Builder.() -> VideoForwardingOptions.Builder): Boolean {
        // A new builder is made on every call, so settings never carry over between calls. The
        // lambda runs with that builder as receiver, and the builder it returns is the one that
        // gets built and sent.
        val builder = VideoForwardingOptions.Builder()
        return service.videoForwarding(options(builder).build()).await()
    }
    suspend fun fetch(id: String): Conference {
        return service.fetchConference(id).await()
    }

    /**
     * Nullable because there may be no current conference, unlike information(id) below, which
     * always returns a value typed as non-null.
     */
    fun current(): ConferenceInformation? {
        return service.getCurrentConferenceInformation()
    }

    fun information(id: String): ConferenceInformation {
        return service.getConferenceInformation(id)
    }

    fun conference(id: String): Conference {
        return service.getConference(id)
    }

    suspend fun invitedParticipants(conference: Conference): ConferenceParticipantsInvitedResult {
        return service.getInvitedParticipants(conference.id).await()
    }

    /* Spatial Audio
    ----------------------------------------------------------------------------------------------*/

    fun setSpatialPosition(position: SpatialPosition) {
        // Returns Unit; the return keyword only passes through the service call's result.
        return service.setSpatialPosition(position)
    }

    fun setSpatialPosition(participant: Participant, position: SpatialPosition) {
        return service.setSpatialPosition(participant, position)
    }

    fun setSpatialDirection(direction: SpatialDirection) {
        return service.setSpatialDirection(direction)
    }

    /**
     * Forwards the scale and the three axis vectors to the service in the same order.
     */
    fun setSpatialEnvironment(
        scale: SpatialScale,
        forward: SpatialPosition,
        up: SpatialPosition,
        right: SpatialPosition
    ) {
        return service.setSpatialEnvironment(scale, forward, up, right)
    }

    /**
     * The map is keyed by string and may be null.
     */
    fun spatialPositions(): HashMap<String, PolarPosition>? {
        return service.getSpatialPositions()
    }


    /* Event Updates
   ----------------------------------------------------------------------------------------------*/

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onConferenceStatusUpdated(event: ConferenceStatusUpdatedEvent) = MainScope().launch {
        conferenceEvent.emit(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onMicrophoneStateUpdated(event: MicrophoneStateEvent) = MainScope().launch {
        microphoneStateEvent.emit(event)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onParticipantAdded(event: ParticipantAddedEvent) = MainScope().launch {
        // Builds the Added wrapper from the event's conference and participant, in that order.
        participantEvent.emit(ParticipantEvent.Added(event.conference, event.participant))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onParticipantUpdated(event: ParticipantUpdatedEvent) = MainScope().launch {
        // The event's conference goes into the nullable field of Updated.
        participantEvent.emit(ParticipantEvent.Updated(event.conference, event.participant))
    }


    /**
     * The three stream handlers share one flow, so a single collector sees additions, updates and
     * removals together and can tell them apart by subtype.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onStreamAdded(event: StreamAddedEvent) = MainScope().launch {
        streamUpdates.emit(StreamEvent.Added(event.participant, event.conference, event.mediaStream))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onStreamUpdated(event: StreamUpdatedEvent) = MainScope().launch {
        streamUpdates.emit(StreamEvent.Updated(event.participant, event.conference, event.mediaStream))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onStreamRemoved(event: StreamRemovedEvent) = MainScope().launch {
        // A removal still carries the media stream, so collectors can tell which stream to drop.
        streamUpdates.emit(StreamEvent.Removed(event.participant, event.conference, event.mediaStream))
    }
}
