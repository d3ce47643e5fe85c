// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.services.audio

import com.voxeet.VoxeetSDK
import com.voxeet.android.media.MediaStream
import com.voxeet.android.media.capture.audio.AudioCaptureMode
import com.voxeet.android.media.capture.audio.preview.AudioPreview
import com.voxeet.android.media.stream.AudioTrack
import com.voxeet.android.media.stream.LocalInputAudioProcessor
import com.voxeet.android.media.stream.LocalInputAudioSamples
import com.voxeet.android.media.stream.MediaStreamType
import com.voxeet.audio2.devices.MediaDevice
import com.voxeet.promise.promise
import com.voxeet.sdk.media.audio.SoundManager
import com.voxeet.sdk.models.Participant
import com.voxeet.sdk.services.media.MediaState

class LocalAudio internal constructor() {
    private val devices = listOf(MediaDevice<Any>("earpiece", "Earpiece"), MediaDevice<Any>("speaker", "Speaker"))
    private var devicesUpdated: ((List<MediaDevice<Any>>) -> Unit)? = null
    private var samplesReady: ((LocalInputAudioSamples) -> Unit)? = null
    private var processor: LocalInputAudioProcessor? = null
    private val preview = AudioPreview()
    val soundManager = SoundManager()
    var isDefaultSpeakerMode = true
    var captureMode = AudioCaptureMode.STANDARD

    fun setLocalInputAudioProcessor(processor: LocalInputAudioProcessor?) {
        this.processor = processor
    }

    fun registerUpdateDevices(callback: (List<MediaDevice<Any>>) -> Unit) {
        devicesUpdated = callback
    }

    fun registerLocalInputAudioCallback(callback: (LocalInputAudioSamples) -> Unit) {
        samplesReady = callback
    }

    fun preview() = preview

    fun enumerateDevices() = promise { devices }

    fun connect(device: MediaDevice<Any>) = promise { route(device, true) }

    fun disconnect(device: MediaDevice<Any>) = promise { route(device, false) }

    /** Connects the device, and no other, or disconnects it; false when it already was. */
    private fun route(device: MediaDevice<Any>, connect: Boolean): Boolean {
        check(device in devices) { "unknown device ${device.id}" }
        if (device.isConnected == connect) return false
        devices.forEach { it.isConnected = connect && it == device }
        devicesUpdated?.invoke(devices)
        return true
    }

    /** Starts the local audio and hands one batch of silent input through the processor. */
    fun start() = promise {
        val information = checkNotNull(VoxeetSDK.conference().getCurrentConferenceInformation()) { "not in a conference" }
        val started = VoxeetSDK.conference().setTrack(VoxeetSDK.session().local(), MediaStreamType.Camera, video = false, on = true)
        information.audioState = MediaState.STARTED
        // The processor and callback get one fixed batch of 480 zero samples at 48000 Hz, once per
        // start, rather than the continuous microphone input that the SDK captures while local
        // audio runs.
        val samples = LocalInputAudioSamples(ShortArray(480), 48000)
        processor?.process(samples)
        samplesReady?.invoke(samples)
        started
    }

    fun stop() = promise {
        val information = checkNotNull(VoxeetSDK.conference().getCurrentConferenceInformation()) { "not in a conference" }
        information.audioState = MediaState.STOPPED
        VoxeetSDK.conference().setTrack(VoxeetSDK.session().local(), MediaStreamType.Camera, video = false, on = false)
    }
}

class RemoteAudio internal constructor() {
    private val volumes = HashMap<Any, Float>()

    fun start(participant: Participant) =
        promise { VoxeetSDK.conference().setTrack(participant, MediaStreamType.Camera, video = false, on = true) }

    fun stop(participant: Participant) =
        promise { VoxeetSDK.conference().setTrack(participant, MediaStreamType.Camera, video = false, on = false) }

    fun setVolume(participant: Participant, volume: Float) = keep(participant, participant.id, volume)

    fun setVolume(stream: MediaStream, volume: Float) = keep(stream, stream.peerId, volume)

    fun setVolume(track: AudioTrack, volume: Float) = keep(track, track.peerId, volume)

    fun setOutputVolume(volume: Float) = keep(this, null, volume)

    /** Keeps the volume; true when its target, a peer or the whole output, is in the current conference. */
    private fun keep(target: Any, peerId: String?, volume: Float): Boolean {
        volumes[target] = volume
        val conference = VoxeetSDK.conference()
        return conference.isInConference && (peerId == null || conference.findParticipantById(peerId) != null)
    }
}
