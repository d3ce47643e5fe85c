// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.services.localstats

import com.voxeet.android.media.stream.MediaStreamType

class LocalStatsParticipantInfo internal constructor(
    val conferenceId: String,
    val participantId: String,
    val streams: List<MediaStreamType>,
)
