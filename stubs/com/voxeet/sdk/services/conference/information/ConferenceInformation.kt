// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.services.conference.information

import com.voxeet.sdk.models.Conference
import com.voxeet.sdk.services.media.MediaState

enum class LocalConferenceType { NONE, CONFERENCE, LISTENER, BROADCAST, DEMO, REPLAY }

class ConferenceInformation internal constructor(val conference: Conference) {
    var audioState = MediaState.STOPPED
        internal set
    var conferenceType = LocalConferenceType.NONE
        internal set
}
