// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.services

import com.voxeet.VoxeetSDK
import com.voxeet.post
import com.voxeet.promise.promise
import com.voxeet.sdk.events.v2.ParticipantAddedEvent
import com.voxeet.sdk.json.ParticipantInfo
import com.voxeet.sdk.json.ParticipantInvited
import com.voxeet.sdk.models.Conference
import com.voxeet.sdk.models.Participant
import com.voxeet.sdk.models.ParticipantNotification
import com.voxeet.sdk.push.center.NotificationCenter
import com.voxeet.sdk.push.center.subscription.event.ActiveParticipantsEvent
import com.voxeet.sdk.push.center.subscription.register.BaseSubscription
import java.util.UUID

class NotificationService internal constructor() {
    val center = NotificationCenter()
    private val aliases = mutableSetOf<String>()

    fun subscribe(subscriptions: List<BaseSubscription>) = promise {
        aliases += subscriptions.map { it.alias }
        VoxeetSDK.conference().conferences().filter { conference -> subscriptions.any { it.alias == conference.alias } }
            .forEach { participantsChanged(it) }
        true
    }

    fun unsubscribe(subscriptions: List<BaseSubscription>) = promise { aliases.removeAll(subscriptions.map { it.alias }.toSet()) }

    fun invite(conference: Conference, infos: List<ParticipantInfo>) =
        inviteWithPermissions(conference, infos.map { ParticipantInvited(it, emptySet()) })

    /** Records the invitees on the conference; each joins it at once. */
    fun inviteWithPermissions(conference: Conference, invited: List<ParticipantInvited>) = promise {
        VoxeetSDK.session().local()
        val target = VoxeetSDK.conference().conference(conference.id)
        invited.forEach {
            val participant = Participant(UUID.randomUUID().toString(), it.info)
            participant.permissions = it.permissions
            target.invited += it.info
            // In the SDK an invitee only receives an invitation and joins on its own; this stub
            // adds it to the participants at once.
            target.participants += participant
            target.history += "${it.info.name ?: participant.id} joined as invitee"
            post(ParticipantAddedEvent(target, participant))
        }
        participantsChanged(target)
        true
    }

    /** True when the local participant was invited to the conference. */
    fun decline(conference: Conference) = promise {
        val externalId = VoxeetSDK.session().local().info?.externalId
        externalId != null && VoxeetSDK.conference().known(conference.id)?.invited?.any { it.externalId == externalId } == true
    }

    /** Tells the subscribers of the conference's alias who is in it now. */
    internal fun participantsChanged(conference: Conference) {
        if (conference.alias !in aliases) return
        val (viewers, participants) = conference.participants.partition { it.id in conference.listeners }
        post(
            ActiveParticipantsEvent(
                conference.id,
                participants.map { ParticipantNotification(it.id, it.info) },
                participants.size,
                viewers.size,
            )
        )
    }
}
