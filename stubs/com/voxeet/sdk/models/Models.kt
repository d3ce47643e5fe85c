// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.models

import com.voxeet.android.media.MediaStream
import com.voxeet.android.media.stream.MediaStreamType
import com.voxeet.sdk.json.ParticipantInfo

class Conference(val id: String, val alias: String?) {
    val participants = mutableListOf<Participant>()
    internal val invited = mutableListOf<ParticipantInfo>()
    internal val history = mutableListOf<String>()
    internal val listeners = mutableSetOf<String>()
}

class Participant(val id: String, val info: ParticipantInfo?) {
    var permissions: Set<String> = emptySet()
        internal set
    internal val streams = mutableListOf<MediaStream>()
    private val handler = StreamsHandler(streams)

    fun streamsHandler() = handler

    /** True when the participant's stream of this type has a video track, or an audio track. */
    internal fun sends(type: MediaStreamType, video: Boolean) = handler.getFirst(type)?.has(video) == true
}

class StreamsHandler internal constructor(private val streams: List<MediaStream>) {
    fun getFirst(type: MediaStreamType) = streams.firstOrNull { it.type == type }
}

class ParticipantPermissions(val participant: Participant, val permissions: Set<String>)

class ParticipantNotification(val participantId: String, val info: ParticipantInfo?)

class DemoOptions

enum class VideoForwardingStrategy { LAST_SPEAKER, CLOSEST_USER }
