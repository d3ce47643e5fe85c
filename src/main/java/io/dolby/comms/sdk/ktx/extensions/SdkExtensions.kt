/*
 * Provides read-only extension properties that inspect a participant's streams or the current
 * conference's audio state. Each read recomputes the result from the stream handler or the
 * conference.
 */
package io.dolby.comms.sdk.ktx.extensions

import com.voxeet.android.media.MediaStream
import com.voxeet.android.media.stream.MediaStreamType
import com.voxeet.sdk.models.Participant
import com.voxeet.sdk.services.media.MediaState

import io.dolby.comms.sdk.ktx.VoxeetSDK

val Participant.isStreamingVideo: Boolean
    get() = streamsHandler().getFirst(MediaStreamType.Camera)?.videoTracks()?.isNotEmpty() == true

/**
 * This checks only the Camera stream, so audio carried in a screen-share stream alone yields
 * false.
 */
val Participant.isStreamingAudio: Boolean
    get() = streamsHandler().getFirst(MediaStreamType.Camera)?.audioTracks()?.isNotEmpty() == true

val VoxeetSDK.isAudioStarted: Boolean
    get() {
        // With no current conference, audioState is null, which matches neither state, so the
        // result is false.
        val audioState = conference.current()?.audioState
        return audioState == MediaState.STARTING || audioState == MediaState.STARTED
    }

/**
 * A screen share takes priority over the camera. The result is null when neither stream exists.
 */
val Participant.mediaStream: MediaStream?
    get() {
        return streamsHandler().getFirst(MediaStreamType.ScreenShare)
            ?: streamsHandler().getFirst(MediaStreamType.Camera)
    }

val MediaStream?.isStreamingVideo: Boolean
    get() = this?.videoTracks()?.isNotEmpty() == true
