// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.events.sdk

import com.voxeet.sdk.json.ParticipantInfo
import com.voxeet.sdk.models.Conference

class ConferenceStatusUpdatedEvent(val conference: Conference, val status: String)

class ConferenceHistoryResult(val events: List<String>)

class ConferenceParticipantsInvitedResult(val invited: List<ParticipantInfo>)
