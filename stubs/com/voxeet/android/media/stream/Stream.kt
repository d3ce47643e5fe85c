// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.android.media.stream

enum class MediaStreamType { Camera, ScreenShare }

class AudioTrack internal constructor(val peerId: String)

class VideoTrack internal constructor(val peerId: String)

class LocalInputAudioSamples(val samples: ShortArray, val sampleRate: Int)

/** What the app implements to see or change the input samples before they go on. */
fun interface LocalInputAudioProcessor {
    fun process(samples: LocalInputAudioSamples)
}
