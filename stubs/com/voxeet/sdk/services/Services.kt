// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.services

import com.voxeet.VoxeetSDK
import com.voxeet.audio2.devices.MediaDevice
import com.voxeet.promise.promise
import com.voxeet.sdk.services.audio.LocalAudio
import com.voxeet.sdk.services.audio.RemoteAudio
import com.voxeet.sdk.services.localstats.LocalStatsParticipantInfo
import com.voxeet.sdk.models.Participant
import com.voxeet.stats.LocalStats

class AudioService internal constructor() {
    val local = LocalAudio()
    val remote = RemoteAudio()
}

class CommandService internal constructor() {
    /**
     * The message is ignored: only the conference id is checked before true is returned, whereas
     * the SDK delivers the message to the other participants of the conference.
     */
    fun send(conferenceId: String, message: String) = promise {
        check(conferenceId == VoxeetSDK.conference().getConferenceId()) { "not in conference $conferenceId" }
        true
    }
}

class RecordingService internal constructor() {
    private var recorded: String? = null

    val isRecording get() = recorded != null && recorded == VoxeetSDK.conference().getConferenceId()

    fun start() = promise {
        recorded = checkNotNull(VoxeetSDK.conference().getConferenceId()) { "not in a conference" }
        true
    }

    fun stop() = promise {
        check(isRecording) { "nothing records" }
        recorded = null
        true
    }
}

class SensorsService internal constructor() {
    private var acquired = false

    /** True when the sensors were free. */
    fun tryAcquire() = !acquired.also { acquired = true }

    /** True when the proximity sensor is to turn the screen off: held, with the earpiece connected. */
    fun updateSensors(devices: List<MediaDevice<Any?>>) = acquired && devices.any { it.isConnected && it.id == "earpiece" }

    fun release() {
        acquired = false
    }
}

class LocalStatsService internal constructor() {
    private var autoFetch = false

    val localStats: List<LocalStats>?
        get() = VoxeetSDK.conference().getConference()?.participants?.map { stats(it) }

    fun getParticipantInfo(conferenceId: String, participantId: String) = LocalStatsParticipantInfo(
        conferenceId,
        participantId,
        VoxeetSDK.conference().known(conferenceId)?.participants?.firstOrNull { it.id == participantId }
            ?.streams?.map { it.type }.orEmpty(),
    )

    fun getLocalStats(participantId: String) = VoxeetSDK.conference().findParticipantById(participantId)?.let { stats(it) }

    private fun stats(participant: Participant) = LocalStats(
        participant.id,
        participant.streams.sumOf { it.audioTracks().size },
        participant.streams.sumOf { it.videoTracks().size },
    )

    fun startAutoFetch() = !autoFetch.also { autoFetch = true }

    fun stopAutoFetch() = autoFetch.also { autoFetch = false }
}
