// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.services.builders

import com.voxeet.sdk.models.Conference
import com.voxeet.sdk.models.VideoForwardingStrategy

class ConferenceCreateOptions(val alias: String?)

class ConferenceJoinOptions(val conference: Conference)

class ConferenceListenOptions(val conference: Conference)

class VideoForwardingOptions internal constructor(val max: Int?, val strategy: VideoForwardingStrategy?) {
    class Builder {
        private var max: Int? = null
        private var strategy: VideoForwardingStrategy? = null

        fun setMaxVideoForwarding(max: Int) = apply { this.max = max }

        fun setVideoForwardingStrategy(strategy: VideoForwardingStrategy) = apply { this.strategy = strategy }

        fun build() = VideoForwardingOptions(max, strategy)
    }
}
