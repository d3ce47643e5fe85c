// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.events.v2

import com.voxeet.android.media.MediaStream
import com.voxeet.sdk.models.Conference
import com.voxeet.sdk.models.Participant

class ParticipantAddedEvent(val conference: Conference, val participant: Participant)

class ParticipantUpdatedEvent(val conference: Conference?, val participant: Participant)

class StreamAddedEvent(val conference: Conference, val participant: Participant, val mediaStream: MediaStream)

class StreamUpdatedEvent(val conference: Conference, val participant: Participant, val mediaStream: MediaStream)

class StreamRemovedEvent(val conference: Conference, val participant: Participant, val mediaStream: MediaStream)
