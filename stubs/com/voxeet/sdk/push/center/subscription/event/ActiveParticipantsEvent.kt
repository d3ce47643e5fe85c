// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.push.center.subscription.event

import com.voxeet.sdk.models.ParticipantNotification

class ActiveParticipantsEvent(
    val conferenceId: String,
    val participants: List<ParticipantNotification>,
    val participantCount: Int,
    val viewerCount: Int,
)
