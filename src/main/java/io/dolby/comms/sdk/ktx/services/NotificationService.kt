/*
 * Wraps the SDK notification service so that subscriptions, invitations and declines become
 * suspending calls, and republishes active-participant notifications as a Kotlin flow. At
 * construction the instance registers itself on the default EventBus. onEvent then receives each
 * SDK ActiveParticipantsEvent on the main thread, resolves its conference through
 * conferenceService, and emits a Notification.ActiveParticipantsEvent into
 * activeParticipantsEvent. Consumers collect onActiveParticipantsEvent, the read-only view of that
 * flow.
 */
package io.dolby.comms.sdk.ktx.services

import com.voxeet.sdk.json.ParticipantInfo
import com.voxeet.sdk.json.ParticipantInvited
import com.voxeet.sdk.models.Conference
import com.voxeet.sdk.models.ParticipantNotification
import com.voxeet.sdk.push.center.NotificationCenter
import com.voxeet.sdk.push.center.subscription.register.BaseSubscription
import com.voxeet.promise.await
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NotificationService internal constructor(
    private val conferenceService: ConferenceService,
    private val service: com.voxeet.sdk.services.NotificationService,
) {

    /**
     * Created with no replay and no buffer, so emit waits for current collectors, and an event
     * that arrives while nobody collects is not kept for later subscribers.
     */
    private val activeParticipantsEvent: MutableSharedFlow<Notification.ActiveParticipantsEvent> =
        MutableSharedFlow()

    val onActiveParticipantsEvent: SharedFlow<Notification.ActiveParticipantsEvent> =
        activeParticipantsEvent.asSharedFlow()

    val center: NotificationCenter = service.center

    init {
        EventBus.getDefault().register(this)
    }

    /**
     * The vararg array is turned into a list because the wrapped service takes a List; calling
     * with no arguments passes an empty list.
     */
    suspend fun subscribe(vararg subscriptions: BaseSubscription) =
        service.subscribe(subscriptions.asList()).await()

    suspend fun unsubscribe(vararg subscriptions: BaseSubscription) =
        service.unsubscribe(subscriptions.asList()).await()

    suspend fun invite(
        conference: Conference,
        participantOptions: List<ParticipantInfo>,
    ) {
        service.invite(conference, participantOptions).await()
    }

    suspend fun inviteWithPermissions(conference: Conference, participantsInvited: List<ParticipantInvited>) {
        service.inviteWithPermissions(conference, participantsInvited).await()
    }

    suspend fun decline(conference: Conference) = service.decline(conference).await()

    /**
     * Each event starts its own coroutine in a new MainScope, so suspending emit does not block
     * EventBus delivery; the returned Job lets the launch be tracked or cancelled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onEvent(event: com.voxeet.sdk.push.center.subscription.event.ActiveParticipantsEvent): Job =
        MainScope().launch {
            activeParticipantsEvent.emit(
                Notification.ActiveParticipantsEvent(
                    conference = conferenceService.conference(event.conferenceId),
                    participants = event.participants,
                    participantsCount = event.participantCount,
                    viewerCount = event.viewerCount,
                )
            )
        }

    /**
     * Sealed so that every notification type is declared here, which lets a when over Notification
     * be exhaustive.
     */
    sealed class Notification {

        data class ActiveParticipantsEvent(

            val conference: Conference,

            val participants: List<ParticipantNotification>,

            val participantsCount: Int,

            val viewerCount: Int,
        ) : Notification()
    }
}
