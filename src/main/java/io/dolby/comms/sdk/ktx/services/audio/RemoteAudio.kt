/*
 * Wraps the SDK's remote audio service: start and stop suspend until the SDK promise settles,
 * while the volume calls pass straight through and return the SDK's Boolean at once.
 */
package io.dolby.comms.sdk.ktx.services.audio

import com.voxeet.android.media.MediaStream
import com.voxeet.android.media.stream.AudioTrack
import com.voxeet.promise.await
import com.voxeet.sdk.models.Participant

class RemoteAudio(private val remote: com.voxeet.sdk.services.audio.RemoteAudio) {
    /**
     * Acts per participant and returns the Boolean the SDK promise resolves with.
     */
    suspend fun start(participant: Participant): Boolean {
        return remote.start(participant).await()
    }

    suspend fun stop(participant: Participant): Boolean {
        return remote.stop(participant).await()
    }

    /**
     * Three overloads set volume by participant, stream or track, and setOutputVolume sets the
     * overall output level; none keeps state here.
     */
    fun setVolume(participant: Participant, volume: Float): Boolean {
        return remote.setVolume(participant, volume)
    }

    fun setVolume(stream: MediaStream, volume: Float): Boolean {
        return remote.setVolume(stream, volume)
    }

    fun setVolume(track: AudioTrack, volume: Float): Boolean {
        return remote.setVolume(track, volume)
    }

    fun setOutputVolume(volume: Float): Boolean {
        return remote.setOutputVolume(volume)
    }
}
