// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.services.presentation.video

class VideoPresentation internal constructor(val url: String) {
    enum class State { STARTED, PLAYING, PAUSED, STOPPED }

    var state = State.STARTED
        internal set
    var timestamp = 0L
        internal set
}
