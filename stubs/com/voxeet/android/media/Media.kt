// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.android.media

import com.voxeet.android.media.stream.AudioTrack
import com.voxeet.android.media.stream.MediaStreamType
import com.voxeet.android.media.stream.VideoTrack

class MediaStream internal constructor(val peerId: String, val type: MediaStreamType) {
    internal val tracks = mutableListOf<Any>()

    internal fun has(video: Boolean) = tracks.any { (it is VideoTrack) == video }

    fun audioTracks() = tracks.filterIsInstance<AudioTrack>()

    fun videoTracks() = tracks.filterIsInstance<VideoTrack>()
}

/** The media engine of a conference; the stand-in has no device behind it. */
class MediaEngine internal constructor()
